/*
 * Holds the UserInfo service given at construction, plus a File field for a cache.
 */
package melnevex.lib.app;

import java.io.File;

import melnevex.lib.ookbeeme.service.UserInfo;

public class ImageCacheConfig {
	
	private UserInfo service;
	private File cacheFile;
	
	
	public ImageCacheConfig(UserInfo service) {
		this.service = service;
	}
}
