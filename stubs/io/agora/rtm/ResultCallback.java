// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): the answer to a request.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
