package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync response holding the last sync marker and the library items. The list starts empty, but
 * setList can replace it with null.
 */
public class ListGetMagazineLibrary {

	/**
	 * The JSON key is spelt "lastestSyncLibrary" and must match the server exactly. Correcting the
	 * spelling would stop this field from being filled.
	 */
	@JsonProperty("lastestSyncLibrary")
	private String lastestSyncLibrary;

	/**
	 * gets the lastestSyncLibrary
	 */
	public String getLastestSyncLibrary() {
		return this.lastestSyncLibrary;
	}

	/**
	 * sets the lastestSyncLibrary
	 * 
	 * @param lastestSyncLibrary
	 *            the lastestSyncLibrary to set.
	 */
	public void setLastestSyncLibrary(String lastestSyncLibrary) {
		this.lastestSyncLibrary = lastestSyncLibrary;
	}

	@JsonProperty("items")
	private List<GetMagazineLibraryInfo> _list = new ArrayList<GetMagazineLibraryInfo>();

	/**
	 * gets the list of items.
	 */
	public List<GetMagazineLibraryInfo> getList() {
		return _list;
	}

	/**
	 * sets the list of items.
	 * 
	 * @param list
	 *            the items value to set.
	 */
	public void setList(List<GetMagazineLibraryInfo> list) {
		_list = list;
	}

}
