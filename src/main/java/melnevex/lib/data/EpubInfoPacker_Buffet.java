/*
 * Places an issue's EPUB folders under the folder BookFileStorage gives for its issue code; base
 * and source are then built inside it.
 */
package melnevex.lib.data;

import java.io.File;

import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class EpubInfoPacker_Buffet extends EpubInfoPacker {

	public EpubInfoPacker_Buffet(IssueInfo aMagInfo) {
		super(aMagInfo);
	}

	@Override
	public File getDir() {
		if (_dir == null) {
			_dir = BookFileStorage.ensureEpubDir(_issueInfo.getIssueCode()); 
		}
		return _dir;
	}
}
