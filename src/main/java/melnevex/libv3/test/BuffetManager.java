package melnevex.libv3.test;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Tells how an issue in the signed-in user's library was obtained: through a buffet package or
 * bought on its own. An issue that is not in the library is neither.
 */
public final class BuffetManager {
    private BuffetManager() {
    }

    public static boolean isBuffetIssue(String issueCode) {
        UserLibraryInfo info = findLibraryInfo(issueCode);
        return info != null && info.isBuffet();
    }

    public static boolean isALaCarteIssue(String issueCode) {
        UserLibraryInfo info = findLibraryInfo(issueCode);
        return info != null && info.isALaCarte();
    }

    private static UserLibraryInfo findLibraryInfo(String issueCode) {
        if (issueCode == null) {
            return null;
        }
        return OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(),
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()))
                .getUserLibraryInfoByIssueCode(issueCode);
    }
}
