package ru.talnelia.data;

import java.util.ArrayList;
import java.util.List;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.dao.FineDao;
import ru.talnelia.db.table.FineObject;

/**
 * Creation of FineItem's FineObject.
 */
public class FineFactory {
    private static volatile FineFactory instance;

    @Deprecated
    private FineDao fineDao;

    @Deprecated
    private ArrayList<FineObject> fines;

    DbManager dbManager;

    /**
     * A second construction throws. DbManager must be initialized first: the list loads here
     * through its fine DAO.
     */
    public FineFactory(DbManager dbManager) {
        if (instance != null) {
            throw new RuntimeException("FineFactory is not allowed being instantiated twice and more. As singleton only.");
        }

        instance = this;

        this.dbManager = dbManager;
        this.fineDao = this.dbManager.getFineDao();
        loadFines();
    }

    /**
     * If the DAO call or the ArrayList cast fails, fines keeps its previous value, which is null
     * on first load.
     */
    private void loadFines() {
        synchronized (this) {
            try {
                fines = (ArrayList<FineObject>) fineDao.findAll();

            } catch (Exception e) {
            }
        }
    }


    // --- Finding an item in a list ---

    /**
     * Searches the list from its end for a fine
     * with the given item's bill id.
     */
    public int indexOfBill(FineItem fine) {
        if (fines==null) {
            return -1;
        }

        // Scans from the end, so the last matching index wins. The item's bill id is compared
        // with each stored bill id.
        for (int index=fines.size(); --index>=0;) {
            FineObject object = fines.get(index);

            if (fine.getBillId().equals(object.getBillId())) {
                return index;
            }
        }

        return -1;
    }

    public List<FineObject> getFines() {
        return fines;
    }


    // --- ---

    /**
     * Create a fine for a given article
     * with visibility and without a notification date.
     */
    public FineObject createFine(FineItem articleData, int visibility) {
        // A notification date of 0 means none is set.
        return createFineWithNotif(articleData, visibility, 0);
    }

    /** Create fine with visibility and notification date */
    public FineObject createFineWithNotif(FineItem articleData, int visibility, int notifDate) {
        FineObject fine = new FineObject();
        fine.setBillId(articleData.getBillId());
        fine.setVisibility(visibility);
        // This runs after setBillId and setVisibility, so findSubId matches a listed fine by both.
        // It gives 0 when none is listed.
        fine.setSub_id(findSubId(fine));
        fine.setNotifDate(notifDate);
        return fine;
    }

    /** Check existing article visibility */
    public boolean hasVisibilityAt(int index, int visibility) {
        // An out-of-range index gives false, including the -1 from a failed search.
        return (index >= 0 && index < fines.size())
                ? fines.get(index).getVisibility() == visibility : false;
    }


    // --- Database methods ---

    public boolean addFine(FineObject fine) {
        if (fines == null) {
            fines = new ArrayList<>();
        }

        // A fine equal to a listed one is rejected without a database call.
        if (this.indexOfFine(fine) == -1) {
            try {
                // The fine is appended as the newest record only once its row is inserted. True
                // only for exactly one inserted row.
                int rowsAffected = fineDao.insertIfAbsent(fine);
                if (rowsAffected == 1) {
                    fines.add(fine);
                }

                return rowsAffected == 1;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /** Find the subId of a fine with the same bill id and visibility. */
    public int findSubId(FineObject fine) {
        if (fines == null) {
            return 0;
        }

        for (int index = fines.size(); --index>=0;) {
            FineObject existing = fines.get(index);

            if (fine.getBillId().equals(existing.getBillId()) && fine.getVisibility() == existing.getVisibility()) {
                return existing.getSub_id();
            }
        }

        return 0;
    }

    /** Check fine at this debt visibility */
    public boolean hasVisibility(FineItem article, int visibility) {
        return hasVisibilityAt(indexOfBill(article), visibility);
    }

    /** Find specific fine object */
    public int indexOfFine(FineObject fine) {
        if (fines == null) {
            return -1;
        }

        for (int index=fines.size(); --index>=0;) {

            if (fine.equals(fines.get(index))) {
                return index;
            }
        }

        return -1;
    }

    // ---

    /** Remove a whole debt */
    public boolean removeFine(FineObject fine) {
        try {
            // When fines is null this throws, and the method returns false. After the delete, or
            // a failure, the list is reloaded from the database.
            fines.remove(fine);

            int rowsAffected = fineDao.remove(fine);
            loadFines();

            return rowsAffected == 1;
        } catch (Exception e) {
            loadFines();
        }

        return false;
    }


    /**
     * Updates the fine in the database and reloads the list.
     * Does not check existences or duplicates.
     */
    public boolean updateFine(FineObject fineObject) {
        if (fines == null) {
            fines = new ArrayList<>();
        }

        try {
            int rowsAffected = fineDao.update(fineObject);

            // Reloading replaces the in-memory list with database state. A failed update leaves
            // the list unreloaded.
            loadFines();
            return rowsAffected == 1;
        } catch (Exception e) {
        }

        return false;
    }
}
