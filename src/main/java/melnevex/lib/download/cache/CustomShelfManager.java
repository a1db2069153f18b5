package melnevex.lib.download.cache;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.DisplayUtils;
import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;

/**
 * Keeps shelf entries in the database named at construction. Rows with no issue code stand for
 * empty shelves, and rows with an issue code place that issue on the shelf. Changes are staged
 * through the row status until sync.
 */
public class CustomShelfManager {
	private Context context;
	/**
	 * These fields are static, so building a second manager replaces the database that every
	 * instance and the static getAllShelfItems use.
	 */
	private static String databaseName;
	private static LibraryDatabaseHelper database;
	private static CustomShelfManager instance;

	/**
	 * Opens a new database helper and replaces the shared static database name and helper for all
	 * instances.
	 */
	public CustomShelfManager(Context context, String databaseName) {
		this.context = context;
		
		CustomShelfManager.databaseName = databaseName;
		database = new LibraryDatabaseHelper(context, databaseName);
	}

	/**
	 * Reads from whichever helper was last set up by a constructor, and fails if none has been
	 * built yet. On SQLException it returns an empty list.
	 */
	public static List<CustomShelfInfo> getAllShelfItems() {
		List<CustomShelfInfo> result = new ArrayList<CustomShelfInfo>();

		try {
			result = database.getCustomShelfDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Replaces the stored instance each time, so earlier instances end up sharing the new
	 * database.
	 */
	public static CustomShelfManager create(Context context, String databaseName) {
		instance = new CustomShelfManager(context, databaseName);
		return instance;
	}

	/**
	 * Compared case-insensitively and without trimming, so " Books" is not reserved but "BOOKS"
	 * is.
	 */
	private boolean isReservedShelf(String shelfName) {
		List<String> defaultShelves = new ArrayList<String>();
		defaultShelves.add("Newspapers");
		defaultShelves.add("Books");
		defaultShelves.add("Magazines");
		
		for (String aDefaultShelves : defaultShelves) {
			if (aDefaultShelves.equalsIgnoreCase(shelfName)) {
				return true;
			}
		}
		
		return false;
	}

	/**
     * Add a new empty shelf to the list.
     *
     * @param shelfName Name of the new shelf.
     * @return True if the shelf was saved, false if the name is reserved or saving failed.
     */
    public boolean addShelf(String shelfName) {
    	// Reserved names are refused before any row is touched, so staged deletions of those names
    	// are left as they are.
    	if (isReservedShelf(shelfName)) {
    		return false;
    	}

    	// if items of the shelf we are adding are staged for removal, cancel that staging
	    List<CustomShelfInfo> items = findShelfItems(shelfName, null);
	    // findShelfItems returns null rather than an empty list when nothing matches.
	    if (items != null) {
		    for (CustomShelfInfo item : items) {
			    // These status changes are written back to the database.
			    if (item.getStatus() == CustomShelfInfo.Status.MustDeleteToServer) {
				    // Cancel staging for the deletion
				    item.setStatus(CustomShelfInfo.Status.Normal);
				    item.setTimeStamp(DisplayUtils.getCurrentTimeStamp());
				    item.createOrUpdateToDatabase(context, databaseName);
			    }
		    }
	    }

        // The new row has type -1 and no issue code, which is what getEmptyShelves treats as an
        // empty shelf. The second argument is the current user's id in string form.
        return (new CustomShelfInfo(-1, null, DisplayUtils.getCurrentTimeStamp(), CustomShelfInfo.Status.MustAddToServer, shelfName)).createOrUpdateToDatabase(context, "" + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
    }

    /**
     * Add an issue to the shelf.
     * If the issue with the same ID already exists in the same shelf,
     * it is replaced by a new entry with a new timestamp.
     *
     * @param issueInfo Data of the issue.
     * @param shelfName Name of the shelf.
     * @return True if the issue was successfully added.
     */
    public boolean addIssueToShelf(LibraryIssueInfo issueInfo, String shelfName) {
        // Any exception, including a missing DAO, returns false instead of propagating.
        try {
            CustomShelfInfo info = findShelfItem(issueInfo.getIssueCode(), shelfName);
            // Deleting first keeps one row per issue and shelf, and the new row is written with a
            // fresh timestamp and MustAddToServer.
            if (info != null) {
                info.deleteFromDatabase(context, databaseName);
            }

            CustomShelfInfo customShelfInfo = new CustomShelfInfo(issueInfo.getMagazineIssueType(), issueInfo.getIssueCode(), DisplayUtils.getCurrentTimeStamp(), CustomShelfInfo.Status.MustAddToServer, shelfName);
            Dao.CreateOrUpdateStatus status = getDatabaseHelper().getCustomShelfDao().createOrUpdate(customShelfInfo);
            // Counts as a success if the row was either inserted or updated.
            return (status.isCreated() || status.isUpdated());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Remove the shelf with a given name.
     * All issues inside the shelf will also be marked for removal.
     *
     * @param shelfName Name of the shelf to be removed.
     * @return True if the shelf was successfully removed
     *   (or wasn't there in the first place).
     */
    public boolean removeShelf(String shelfName) {
	    // The builder is created before the try, so failing to get the DAO here is not caught.
	    UpdateBuilder<CustomShelfInfo, String> updateBuilder = getDatabaseHelper().getCustomShelfDao().updateBuilder();

	    List<CustomShelfInfo> items = findShelfItems(shelfName, null);
	    try {
		    if (items != null) {
			    for (CustomShelfInfo item : items) {
				    // Rows that were never sent to the server are deleted outright, because there
				    // is nothing to remove remotely.
				    if (item.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
					    // remove staging to add them, since they will be removed now
					    item.deleteFromDatabase(context, databaseName);
				    }
			    }
		    }

		    // The items left for removal are the ones that are in databases
		    Where<CustomShelfInfo, String> where = updateBuilder.where();
		    where.eq("shelfName", shelfName).and().not().eq("status", CustomShelfInfo.Status.MustAddToServer.getValue());
		    updateBuilder.updateColumnValue("status", CustomShelfInfo.Status.MustDeleteToServer.getValue());
            updateBuilder.updateColumnValue("timeStamp", DisplayUtils.getCurrentTimeStamp() );
		    updateBuilder.update();
	    } catch (SQLException e) {
		    e.printStackTrace();
		    return false;
	    }

	    // Also returns true when the shelf had no rows at all.
	    return true;
    }

    /**
     * Returns only issue rows with the given status, sorted by shelf name. Empty-shelf rows are
     * filtered out. On SQLException the list may be partial or empty.
     */
    public List<CustomShelfInfo> getIssuesByStatus(CustomShelfInfo.Status status) {
        List<CustomShelfInfo> result = new ArrayList<CustomShelfInfo>();
        List<CustomShelfInfo> allCustomShelfInfo = new ArrayList<CustomShelfInfo>();

        try {
            // A null status throws NullPointerException here, because it is outside the try's
            // SQLException catch.
            allCustomShelfInfo.addAll(database.getCustomShelfDao().queryBuilder().orderBy("shelfName", true).where().eq("status", status.getValue()).query());
            for (CustomShelfInfo customShelf : allCustomShelfInfo) {
                if (!TextUtils.isEmpty(customShelf.getIssueCode())) {
                    result.add(customShelf);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

	/**
	 * This function finds shelf entries that are not marked for removal.
	 * The returning list contains both issues and empty shelves.
	 * @return shelf entries whose status is not MustDeleteToServer
	 */
	public List<CustomShelfInfo> getNotDeletedShelves() {
		// Never returns null. A query failure gives an empty list.
		List<CustomShelfInfo> result = new ArrayList<CustomShelfInfo>();

		try {
			result.addAll(database.getCustomShelfDao().queryBuilder().orderBy("shelfName", true).where().not().eq("status", CustomShelfInfo.Status.MustDeleteToServer.getValue()).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This function gets items in database and find which ones has no issue codes. This means these items
	 * are empty
	 *
	 * @return a list of CustomShelfInfo without issue codes
	 */
	public List<CustomShelfInfo> getEmptyShelves() {
		List<CustomShelfInfo> result = new ArrayList<CustomShelfInfo>();
		List<CustomShelfInfo> allCustomShelfInfo = new ArrayList<CustomShelfInfo>();

		try {
			// Uses the same filter as getNotDeletedShelves and then keeps only rows without an
			// issue code.
			allCustomShelfInfo.addAll(database.getCustomShelfDao().queryBuilder().orderBy("shelfName", true).where().not().eq("status", CustomShelfInfo.Status.MustDeleteToServer.getValue()).query());
			for (CustomShelfInfo shelfInfo : allCustomShelfInfo) {
				String issueCode = shelfInfo.getIssueCode();
				if (TextUtils.isEmpty(issueCode)) {
					result.add(shelfInfo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * Find an item in a given shelf.
     *
     * @param issueCode code of the issue (can be null if you want to find a shelf)
     * @param shelfName name of the shelf that the issue should be.
     * @return The found CustomShelfInfo. Null if not found.
     */
    public CustomShelfInfo findShelfItem(String issueCode, String shelfName) {
        // A null issueCode matches any row of the shelf, and only the first result is returned.
        // Query errors are treated as not found.
        List<CustomShelfInfo> allSearchResult = new ArrayList<CustomShelfInfo>();
        try {
            if (issueCode == null) {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).query());
            } else {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().eq("issueCode", issueCode).query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (allSearchResult.size() > 0) {
            return allSearchResult.get(0);
        } else {
            return null;
        }
    }

	/**
	 * Find a list of items given issue code.
	 *
	 * @param issueCode to be found
	 * @return a list of CustomShelfInfo. Empty if not found.
	 */
	public List<CustomShelfInfo> findByIssueCode(String issueCode) {
        List<CustomShelfInfo> allSearchResult = new ArrayList<CustomShelfInfo>();

        // A null code returns an empty list without querying.
        if (issueCode != null) {
            try {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("issueCode", issueCode).query());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return allSearchResult;
    }

    /**
     * Find an item in a given shelf whose status is not the given one.
     *
     * @param issueCode issue code to be found
     * @param shelfName name of the shelf to be found
     * @param state status the found item must not have
     * @return a custom shelf info if found else null
     */
    public CustomShelfInfo findItemByStatus(String issueCode, String shelfName, CustomShelfInfo.Status state) {
        List<CustomShelfInfo> allSearchResult = new ArrayList<CustomShelfInfo>();

        try {
            // The shelf-level query does not filter on issue code, so it can return an issue row
            // and not only the empty-shelf row.
            if (issueCode == null) {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().not().eq("status", state.getValue()).query());
            } else {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().eq("issueCode", issueCode).and().not().eq("status", state.getValue()).query());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (allSearchResult.size() > 0) {
            return allSearchResult.get(0);
        }
        return null;
    }

    /**
     * Return a list of shelf items.
     *
     * @param shelfName The shelf to be queried.
     * @param state status of the shelf items to leave out, null to return all of them.
     * @return List of shelf items.  Null if no shelf items are found.
     */
    public List<CustomShelfInfo> findShelfItems(String shelfName, CustomShelfInfo.Status state) {
       List<CustomShelfInfo> allSearchResult = new ArrayList<CustomShelfInfo>();

        try {
            if (state == null) {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).query());
            } else {
                allSearchResult.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().not().eq("status", state.getValue()).query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returns null rather than an empty list when nothing is found. Callers must check for
        // null.
        if (allSearchResult.size() > 0) {
            return allSearchResult;
        }
        return null;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public LibraryDatabaseHelper getDatabaseHelper() {
        return database;
    }

	/**
	 * Move an issue to a given shelf.
	 *
	 * @param issueId issue code of the item.
	 * @param issueType issue type of the issue.
	 * @param fromShelf shelf in which the item is in.
	 * @param toShelf new shelf where the item is at.
	 */
	public boolean moveIssueToShelf(String issueId, int issueType, String fromShelf, String toShelf) {
		// A query failure leaves the list empty, and the method then returns false.
		List<CustomShelfInfo> currentShelves = new ArrayList<CustomShelfInfo>();

		try {
			currentShelves.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", fromShelf).and().eq("issueCode", issueId).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only the first matching row is acted on, because both status branches return. A
		// MustDeleteToServer row falls through to the next row or to false.
		for (CustomShelfInfo shelf : currentShelves) {
			// Removes any existing copy in the target shelf, whatever its status, so the move
			// cannot create a duplicate.
			CustomShelfInfo toMoveTo = findShelfItem(issueId, toShelf);
			if (toMoveTo != null) { // item duplication detected! remove if any.
				toMoveTo.deleteFromDatabase(context, databaseName);
			}
		// A synced row cannot just be renamed. The old placement must be deleted on the server and
		// a new one added, so it is split into a MustDeleteToServer row and a MustAddToServer row.
		if (shelf.getStatus() == CustomShelfInfo.Status.Normal) {
			// item is originally normal, so it has to be both added and removed.
			// delete the current shelf first.
			UpdateBuilder<CustomShelfInfo, String> updateBuilder = getDatabaseHelper().getCustomShelfDao().updateBuilder();

			try {
				// Limited to the Normal row of this issue in the source shelf, so staged rows for
				// the same issue are left alone.
				updateBuilder.where().eq("shelfName", shelf.getShelfName()).and().eq("issueCode", shelf.getIssueCode())
						.and().eq("status", CustomShelfInfo.Status.Normal.getValue());
				updateBuilder.updateColumnValue("status", CustomShelfInfo.Status.MustDeleteToServer.getValue());
                updateBuilder.updateColumnValue("timeStamp", DisplayUtils.getCurrentTimeStamp() );
				updateBuilder.update();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}

			return (new CustomShelfInfo(issueType, issueId, DisplayUtils.getCurrentTimeStamp(),
										CustomShelfInfo.Status.MustAddToServer, toShelf)).createOrUpdateToDatabase(context, databaseName);
		}
		// if the item is still staged for adding,
		// in this case we just need to update the database and change the shelf name
		else if (shelf.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
			// A row the server has not seen yet can simply be renamed in place.
			shelf.setShelfName(toShelf);
            shelf.setTimeStamp(DisplayUtils.getCurrentTimeStamp());
			return shelf.createOrUpdateToDatabase(context, databaseName);
		}
		// if it's MustDeleteToServer, nothing to be done

		}
		return false;
	}

	/**
	 * Mark the issue to be deleted from the server.
	 * The issue is not removed from the shelf
	 * but just marked to be removed from the server during sync.
	 *
	 * @param issueCode Code of the issue
	 * @return true if success, false otherwise.
	 */
	public boolean markForDeletion(String issueCode, String shelfName, boolean singleItemOnly) {
        // In single mode, findShelfItem may add null to the list, and the null check below skips
        // it.
        List<CustomShelfInfo> listOfCustomShelfInfo = new ArrayList<>();
        
		if (singleItemOnly) {
            listOfCustomShelfInfo.add(findShelfItem(issueCode, shelfName));
		} else {
            listOfCustomShelfInfo.addAll(findByIssueCode(issueCode));
        }

		// Every non-null row is marked, so all rows sharing the issue code are staged.
		boolean found = false;
		boolean saved = true;
		for (CustomShelfInfo info : listOfCustomShelfInfo) {
			if (info != null) {
				info.setStatus(CustomShelfInfo.Status.MustDeleteToServer);
                info.setTimeStamp(DisplayUtils.getCurrentTimeStamp());
				found = true;
				// Saves under the current user's id string rather than the stored databaseName.
				saved &= info.createOrUpdateToDatabase(context, "" + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
			}
		}

		return found && saved;
	}

	/**
	 * Rename a shelf.
	 *
	 * @param currentShelf old shelf name
	 * @param newShelf for new shelf name
	 * @return true if edited successfully or false if shelf name conflicts with other default names
	 */
	public boolean renameShelf(String currentShelf, String newShelf) {
		// The reserved check runs on the untrimmed name, but the trimmed name is what gets stored.
		if (isReservedShelf(newShelf)) {
			return false;
		}

		List<CustomShelfInfo> currentShelves = new ArrayList<CustomShelfInfo>();
		final String newShelfTrimmed = newShelf.trim();
		try {
			// Any rows already marked MustDeleteToServer are renamed as well.
			currentShelves.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", currentShelf).query());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		for (CustomShelfInfo shelf : currentShelves) {
			// keep the original shelf name of items already synced to the server
			if (shelf.getStatus() == CustomShelfInfo.Status.Normal && shelf.getOldShelfName() == null) {
				shelf.setOldShelfName(currentShelf);
			}
			shelf.setShelfName(newShelfTrimmed);
            shelf.setTimeStamp(DisplayUtils.getCurrentTimeStamp());
			// Save results are ignored, so the method returns true even if some rows fail to save.
			shelf.createOrUpdateToDatabase(context, databaseName);
		}
		return true;

	}


	public void setDatabaseName(String databaseName) {
		CustomShelfManager.databaseName = databaseName;
	}

}
