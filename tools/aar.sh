#!/usr/bin/env bash
# Puts the classes of each AAR in folder $1 into the class folder $2: Maven puts no AAR on a class path.
set -euo pipefail
mkdir -p "$2"
out=$(cd "$2" && pwd)
shopt -s nullglob
for aar in "$1"/*.aar; do
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$(realpath "$aar")" classes.jar && cd "$out" && jar xf "$tmp/classes.jar")
  rm -rf "$tmp"
done
