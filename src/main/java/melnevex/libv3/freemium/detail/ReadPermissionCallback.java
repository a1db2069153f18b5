/*
 * Receives the storage permission outcome requested by ReadAccessCallback and, depending on the
 * outcome, opens the content through the fragment's readContent with the library info and flag
 * that callback holds.
 */
package melnevex.libv3.freemium.detail;

import android.util.Log;

import melnevex.libv3.service.session.PermissionRequester;

class ReadPermissionCallback implements PermissionRequester.PermissionCallback {
    final ReadAccessCallback readAccessCallback;

    ReadPermissionCallback(ReadAccessCallback readAccessCallback) {
        this.readAccessCallback = readAccessCallback;
    }

    @Override
    public void onPermissionDenied(String[] permissions) {
        Log.d("20210424", "HeaderDetailFragment callReadContent canAccess deniedPermission");
    }

    @Override
    public void onPermissionResult(boolean isHavePermission) {
        Log.d("20210424", "HeaderDetailFragment callReadContent canAccess isHavePermission");
        // A result without permission only logs; content opens only when permission is held.
        if (isHavePermission) {
            readAccessCallback.headerDetailFragment.readContent(readAccessCallback.libraryInfo, readAccessCallback.flag);
        }
    }

    @Override
    public void onPermissionPermanentlyDenied(String[] permissions) {
        Log.d("20210424", "HeaderDetailFragment callReadContent canAccess grantedPermission");
        readAccessCallback.headerDetailFragment.readContent(readAccessCallback.libraryInfo, readAccessCallback.flag);
    }
}
