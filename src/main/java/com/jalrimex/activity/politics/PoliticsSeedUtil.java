/*
 * Keeps the local xUtils database tables of politics areas, agencies and types in step with seed
 * lists. The constructor opens the DbManager from DBDaoConfig once, and both methods share it.
 * SetSeed empties the table for the given level, plus the lower levels, and then saves the new
 * list. GetSeed reads back every row of one table. Because setting areas also wipes agencies and
 * types, a full reload must save areas first, then agencies, then types.
 */
package com.jalrimex.activity.politics;

import android.content.Context;
import android.util.Log;

import com.jalrimex.activity.bean.PoliticsAgencies;
import com.jalrimex.activity.bean.PoliticsArea;
import com.jalrimex.activity.bean.PoliticsType;
import com.jalrimex.base.DBDaoConfig;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PoliticsSeedUtil
{
    /**
     * Stays null when getDb throws in the constructor, because that failure is only printed.
     */
    private DbManager db;
    public enum SEED_TYPE
    {
        area,
        agencies,
        type,

    }
    public PoliticsSeedUtil(Context context)
    {
        try
        {
            db = x.getDb(DBDaoConfig.GetDaoConfig(context));
        } catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    public void SetSeed(SEED_TYPE seed_t, List list)
    {
        // Cases fall through on purpose: each level also clears the levels below it
        switch(seed_t)
        {
            case area:
            {
                try
                {
                    db.delete(PoliticsArea.class);
                } catch (DbException e)
                {
                    Log.e("xwx", e.getLocalizedMessage());
                }
            }
            case agencies:
            {
                try
                {
                    db.delete(PoliticsAgencies.class);
                } catch (DbException e)
                {
                    Log.e("xwx", e.getLocalizedMessage());
                }
            }
            case type:
            {
                try
                {
                    db.delete(PoliticsType.class);
                } catch (DbException e)
                {
                    Log.e("xwx", e.getLocalizedMessage());
                }
            }
        }
        try
        {
            // Runs even when a delete above failed, since those failures are only logged, so new
            // rows can end up next to old ones.
            db.save(list);
        } catch (DbException e)
        {
            Log.e("xwx",e.getLocalizedMessage());
        }
    }
    /**
     * Returns null if the query for the requested table fails.
     */
    public List GetSeed(SEED_TYPE seed_t)
    {
        // On a failed query null is returned
        switch(seed_t)
        {
            case area:
            {
                try
                {
                    return db.findAll(PoliticsArea.class);
                } catch (DbException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            case agencies:
            {
                try
                {
                    return db.findAll(PoliticsAgencies.class);
                } catch (DbException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            case type:
            {
                try
                {
                    return db.findAll(PoliticsType.class);
                } catch (DbException e)
                {
                    // Unlike the other cases there is no return here, so a failed type query falls
                    // into default and also yields null.
                    e.printStackTrace();
                }
            }
            default:
                return null;
        }
    }
}
