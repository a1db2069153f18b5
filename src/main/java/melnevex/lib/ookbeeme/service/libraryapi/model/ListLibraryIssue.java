/*
 * Holds a library issue list bound to the JSON "items" array and builds a group index from it. The
 * list is filled by deserialization or setList; makeGroup or makeGroupMagazine then files its
 * entries into a two-level map, with a group code as the outer key and each entry's code as the
 * inner key. Both methods write into the same map and never clear it, so repeated calls add to the
 * earlier groups rather than rebuild them.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ListWrapper;

import app.support.TaggedLog;

public class ListLibraryIssue implements ListWrapper<LibraryIssueInfo>,
		Serializable {
	private static final long serialVersionUID = -7280492967165301073L;
	@JsonProperty("items")
	private List<LibraryIssueInfo> defaultList = new ArrayList<LibraryIssueInfo>();
	/**
	 * The outer key is a book code or an upper-cased magazine code, and the inner key is the entry
	 * code. A ConcurrentHashMap rejects null keys, so entries with a null or empty code are
	 * skipped before any put.
	 */
	private Map<String, Map<String, LibraryIssueInfo>> _map = new ConcurrentHashMap<String, Map<String, LibraryIssueInfo>>();
	private List<LibraryIssueInfo> mFillterList = new ArrayList<LibraryIssueInfo>();


	/**
	 * The clone shares the LibraryIssueInfo objects and the inner group maps with this instance.
	 */
	public ListLibraryIssue cloneObject() {
		ListLibraryIssue obj = new ListLibraryIssue();
		obj.getList().addAll(this.defaultList);
		// getGroupMap returns a fresh HashMap each call, so the groups go straight into the
		// clone's own index; the inner maps stay shared.
		obj._map.putAll(_map);
		return obj;
	}

	/**
	 * Groups added to or removed from the returned map do not affect this index, but edits to an
	 * inner map show up here.
	 */
	public Map<String, Map<String, LibraryIssueInfo>> getGroupMap() {
		Map<String, Map<String, LibraryIssueInfo>> map = new HashMap<String, Map<String, LibraryIssueInfo>>();
		map.putAll(_map);
		return map;
	}

	@Override
	public List<LibraryIssueInfo> getList() {
		return defaultList;
	}

	public void makeGroup() {
		// work on a copy of defaultList
		List<LibraryIssueInfo> mDataList = new ArrayList<LibraryIssueInfo>();
		mDataList.addAll(defaultList);
		// The outer and inner keys are the same code, so each group holds one entry: a second item
		// with code B1 replaces the first in group B1.
		for (LibraryIssueInfo info : mDataList) {
			String bookCode = info.getCode();
			if (bookCode == null || bookCode.isEmpty()) {
				TaggedLog.debug("checkLib", "BookCode null");
				continue;
			}
			if (_map.containsKey(bookCode)) {
				Map<String, LibraryIssueInfo> map = _map.get(bookCode);
				map.put(info.getCode(), info);
			} else {
				Map<String, LibraryIssueInfo> map = new HashMap<String, LibraryIssueInfo>();
				map.put(info.getCode(), info);
				_map.put(bookCode, map);
			}
		}
	}

	public void makeGroupMagazine() {
		// work on a copy of defaultList
		List<LibraryIssueInfo> mDataList = new ArrayList<LibraryIssueInfo>();
		mDataList.addAll(defaultList);
		TaggedLog.debug("checkLib", "start make group");
		for (LibraryIssueInfo info : mDataList) {
			if (info == null) {
				TaggedLog.debug("checkLib", "info == null");
			} else if (info.getMagazineCode() == null || info.getMagazineCode().isEmpty()) {
				TaggedLog.debug("checkLib", "MagazineCode null");
			} else if (info.getCode() == null || info.getCode().isEmpty()) {
				TaggedLog.debug("checkLib", "MagazineCode null");
			} else {
				// Upper-casing merges codes that differ only in case, so abc and Abc both land in
				// group ABC.
				String magazineCode = info.getMagazineCode().toUpperCase();
				if (_map.containsKey(magazineCode)) {
					Map<String, LibraryIssueInfo> map = _map.get(magazineCode);
					map.put(info.getCode(), info);
				} else {
					// new groups are only created for magazines and newspapers
					Map<String, LibraryIssueInfo> map = new HashMap<String, LibraryIssueInfo>();
					// Any content type can join an existing group, but only a magazine or
					// newspaper can open one. Order therefore matters: a BOOK item with code ABC
					// is dropped if it comes before the first MAGAZINE with that code.
					if (info.getContentType().equals(ContentType.MAGAZINE)
							|| info.getContentType().equals(
									ContentType.NEWSPAPER)) {
						map.put(info.getCode(), info);
						_map.put(magazineCode, map);
					}
				}
			}
		}

		TaggedLog.debug("checkLib", "finish make group magazine");
	}

	/**
	 * @param defaultList
	 *            the list to set
	 */
	@Override
	public void setList(List<LibraryIssueInfo> defaultList) {
		// Only the list reference is replaced; the group index keeps its old entries.
		this.defaultList = defaultList;
	}

}
