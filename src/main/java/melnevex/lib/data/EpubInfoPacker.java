/*
 * Groups an issue with its EpubInfo and the folders its EPUB uses. getDir asks ShareAndFileUtils
 * for the issue folder once and caches it. The "base" and "source" folders are made inside it on
 * first request. Subclasses move everything by overriding getDir, which both other folder getters
 * call.
 */
package melnevex.lib.data;

import java.io.File;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class EpubInfoPacker {

	private boolean _isSeeing;
	protected File _baseDir;
	protected File _dir;
	private EpubInfo _eInfo;
	protected IssueInfo _issueInfo;
	protected File _sourceDir;

	public EpubInfoPacker(IssueInfo aMagInfo) {
		_issueInfo = aMagInfo;
	}

	public File getBaseDir() {
		if (_baseDir == null) {
			_baseDir = new File(getDir(), "base");
			// mkdir creates only this one level, so the folder from getDir must already exist for
			// it to succeed.
			if (!_baseDir.exists()) {
				_baseDir.mkdir();
			}
		}
		return _baseDir;
	}

	public File getDir() {
		if (_dir == null) {
			_dir = ShareAndFileUtils.getIssueDir(_issueInfo);
		}
		return _dir;
	}

	public EpubInfo getEpubInfo() {
		return _eInfo;
	}

	public IssueInfo getMagazineIssueInfo() {
		return _issueInfo;
	}

	public File getSourceDir() {
		if (_sourceDir == null) {
			_sourceDir = new File(getDir(), "source");
			if (!_sourceDir.exists()) {
				_sourceDir.mkdir();
			}
		}
		return _sourceDir;
	}

	public boolean isSeeing() {
		return _isSeeing;
	}

	public void setEpubInfo(EpubInfo aEpubInfo) {
		_eInfo = aEpubInfo;
	}

	public void setSeeing(boolean aIsSeeing) {
		_isSeeing = aIsSeeing;
	}

}
