// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): a file message (none are sent here).
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
}
