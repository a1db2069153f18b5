/*
 * Receives the result of the corporate-user request that UserIdCallback starts alongside the
 * account fetch; both outcomes only write a log line, so this request does not decide whether
 * sign-up goes on.
 */
package melnevex.libv3.catalog;

import app.support.TaggedLog;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfo;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;

class CorpUpdateCallback implements ResultCallback<AuthorInfoResponse> {
    final UserIdCallback userIdCallback;

    CorpUpdateCallback(UserIdCallback userIdCallback) {
        this.userIdCallback = userIdCallback;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        // Failure is only logged, and the chain still goes on through MelnevexUserBindCallback.
        TaggedLog.info("devlog", "call re user corp failed");

    }

    @Override
    public void onRequestSuccess(AuthorInfoResponse authorInfoResponse) {
        AuthorInfo userCorp = authorInfoResponse.getData();
        TaggedLog.info("devlog", "call re user corp success");
    }
}
