/*
 * Receives a loaded magazine group and its magazine list, together with a scroll title and page
 * number.
 */
package melnevex.libv3.download.callback;

import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineGroupInfo;

public interface MagazineGroupCallback {

    void onGroupLoaded(MagazineGroupInfo groupInfo, ListMagazine magazineList, String scrollTitle, int scrollPage);

}
