/*
 * Declares no fields or methods, so instances hold no settings.
 */
package com.test.sdk.agora.voice.model;

public class CurrentUserSettings {
}
