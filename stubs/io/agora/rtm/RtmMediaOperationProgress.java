// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): the progress of a media transfer (none happen here).
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
