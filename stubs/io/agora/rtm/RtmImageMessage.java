// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): an image message (none are sent here).
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
}
