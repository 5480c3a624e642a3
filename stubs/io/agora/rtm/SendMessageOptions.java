// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): the options a message is sent with.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
