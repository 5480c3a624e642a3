// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): a channel attribute (none are set here).
package io.agora.rtm;

public class RtmChannelAttribute {
}
