/*
 * Defines the SQLite schema behind AppDatabase and hands out its DAOs through Room.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and checks six tables at
 * schema version 2, and opens the file through the factory given in the DatabaseConfiguration.
 * createInvalidationTracker names the same six tables so Room can tell observers when they change,
 * and clearAllTables empties them in one transaction. Each DAO getter creates its implementation
 * lazily, once per database instance, and reuses it after that. The CREATE statements, the
 * expected TableInfo in onValidateSchema and the tracker's table list describe one schema and must
 * be changed together.
 */
package com.jalrimex.newarch.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalrimex.newarch.data.local.dao.ApplyDao;
import com.jalrimex.newarch.data.local.dao.ApplyDao_Impl;
import com.jalrimex.newarch.data.local.dao.ChannelDao;
import com.jalrimex.newarch.data.local.dao.ChannelDao_Impl;
import com.jalrimex.newarch.data.local.dao.PoliticsDao;
import com.jalrimex.newarch.data.local.dao.PoliticsDao_Impl;
import com.jalrimex.newarch.data.local.dao.UserDao;
import com.jalrimex.newarch.data.local.dao.UserDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Set once by userDao and reused after that; volatile lets the unlocked null check in the getter
  // see an instance published by another thread. The three fields below follow the same rule.
  private volatile UserDao _userDao;

  private volatile ChannelDao _channelDao;

  private volatile ApplyDao _applyDao;

  private volatile PoliticsDao _politicsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 2 goes to the SQLite helper, which compares it with the file's version to choose
    // between create, upgrade and plain open. The two strings after the delegate are compared with
    // the hash row in room_master_table when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs on a new file and after a destructive migration has dropped the tables. Each NOT
        // NULL and PRIMARY KEY here must match the TableInfo built for the same table in
        // onValidateSchema, or that check reports the table as not matching.
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfoData` (`id` INTEGER NOT NULL, `jf` INTEGER NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `head_img` TEXT NOT NULL, `token` TEXT NOT NULL, `level` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NewsCartCls` (`id` TEXT NOT NULL, `name` TEXT, `tag` TEXT, `isshow` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `link` TEXT, `fixed` INTEGER NOT NULL, `pid` TEXT, `isparent` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `applyData` (`id` TEXT NOT NULL, `type` TEXT, `name` TEXT, `icon` TEXT, `waptype` TEXT, `sort` TEXT, `reurl` TEXT, `orders` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `webtype` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PoliticsArea` (`id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PoliticsAgencies` (`id` TEXT NOT NULL, `area_id` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PoliticsType` (`id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps one row, id 42, holding the identity hash. dropAllTables leaves
        // this table in place, and INSERT OR REPLACE overwrites the row, so running
        // createAllTables again after a destructive migration still leaves a single row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5268efb150f3873c78afd86c65763081')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the six entity tables, not room_master_table. Callbacks are told after the
        // drops, so they see the emptied schema.
        db.execSQL("DROP TABLE IF EXISTS `UserInfoData`");
        db.execSQL("DROP TABLE IF EXISTS `NewsCartCls`");
        db.execSQL("DROP TABLE IF EXISTS `applyData`");
        db.execSQL("DROP TABLE IF EXISTS `PoliticsArea`");
        db.execSQL("DROP TABLE IF EXISTS `PoliticsAgencies`");
        db.execSQL("DROP TABLE IF EXISTS `PoliticsType`");
        // mCallbacks is null when no callbacks were registered, so each callback loop checks it
        // before iterating.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a new file, so registered callbacks can fill or inspect
        // the fresh tables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so a callback
        // that queries or observes through this database finds both ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before any migration runs. This schema declares no FTS
        // tables, which is also why the tracker's shadow table map is empty.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file, one table at a time. The first difference ends the check, so later tables
        // are not examined. The map capacities equal the column counts.
        final HashMap<String, TableInfo.Column> _columnsUserInfoData = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, declared type, not-null flag, position in the primary key (1
        // for the sole key column, 0 otherwise) and default value. For example, jf is INTEGER, NOT
        // NULL, not part of the key and has no default, which matches its CREATE statement.
        _columnsUserInfoData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoData.put("jf", new TableInfo.Column("jf", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoData.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoData.put("head_img", new TableInfo.Column("head_img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoData.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoData.put("level", new TableInfo.Column("level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfoData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfoData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfoData = new TableInfo("UserInfoData", _columnsUserInfoData, _foreignKeysUserInfoData, _indicesUserInfoData);
        final TableInfo _existingUserInfoData = TableInfo.read(db, "UserInfoData");
        // Suppose the file's UserInfoData lacked the level column. The info read back would then
        // hold six columns against the seven expected, equals would be false, and this branch
        // would return. A table missing altogether is read back with no columns, so it fails here
        // too.
        if (!_infoUserInfoData.equals(_existingUserInfoData)) {
          // The message names the table and its entity class and prints both shapes, so a failed
          // check shows which column differs.
          return new RoomOpenHelper.ValidationResult(false, "UserInfoData(com.jalrimex.newarch.data.local.entity.UserEntity).\n"
                  + " Expected:\n" + _infoUserInfoData + "\n"
                  + " Found:\n" + _existingUserInfoData);
        }
        final HashMap<String, TableInfo.Column> _columnsNewsCartCls = new HashMap<String, TableInfo.Column>(9);
        _columnsNewsCartCls.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // name, tag, link and pid pass false for not-null because their CREATE columns omit NOT
        // NULL. Flipping one here without changing the CREATE statement would make every check of
        // this table fail.
        _columnsNewsCartCls.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("isshow", new TableInfo.Column("isshow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("fixed", new TableInfo.Column("fixed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("pid", new TableInfo.Column("pid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsCartCls.put("isparent", new TableInfo.Column("isparent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsCartCls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsCartCls = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsCartCls = new TableInfo("NewsCartCls", _columnsNewsCartCls, _foreignKeysNewsCartCls, _indicesNewsCartCls);
        final TableInfo _existingNewsCartCls = TableInfo.read(db, "NewsCartCls");
        if (!_infoNewsCartCls.equals(_existingNewsCartCls)) {
          return new RoomOpenHelper.ValidationResult(false, "NewsCartCls(com.jalrimex.activity.news.channel.NewsCartCls).\n"
                  + " Expected:\n" + _infoNewsCartCls + "\n"
                  + " Found:\n" + _existingNewsCartCls);
        }
        final HashMap<String, TableInfo.Column> _columnsapplyData = new HashMap<String, TableInfo.Column>(10);
        _columnsapplyData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("waptype", new TableInfo.Column("waptype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sort is TEXT in applyData but INTEGER in NewsCartCls. Each table is checked only against
        // its own expected columns, so the same column name may have a different type in each
        // table.
        _columnsapplyData.put("sort", new TableInfo.Column("sort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("reurl", new TableInfo.Column("reurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("orders", new TableInfo.Column("orders", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("app_type", new TableInfo.Column("app_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsapplyData.put("webtype", new TableInfo.Column("webtype", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysapplyData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesapplyData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoapplyData = new TableInfo("applyData", _columnsapplyData, _foreignKeysapplyData, _indicesapplyData);
        final TableInfo _existingapplyData = TableInfo.read(db, "applyData");
        if (!_infoapplyData.equals(_existingapplyData)) {
          return new RoomOpenHelper.ValidationResult(false, "applyData(com.jalrimex.activity.apply.bean.applyData).\n"
                  + " Expected:\n" + _infoapplyData + "\n"
                  + " Found:\n" + _existingapplyData);
        }
        final HashMap<String, TableInfo.Column> _columnsPoliticsArea = new HashMap<String, TableInfo.Column>(2);
        _columnsPoliticsArea.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoliticsArea.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoliticsArea = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoliticsArea = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoliticsArea = new TableInfo("PoliticsArea", _columnsPoliticsArea, _foreignKeysPoliticsArea, _indicesPoliticsArea);
        final TableInfo _existingPoliticsArea = TableInfo.read(db, "PoliticsArea");
        if (!_infoPoliticsArea.equals(_existingPoliticsArea)) {
          return new RoomOpenHelper.ValidationResult(false, "PoliticsArea(com.jalrimex.activity.bean.PoliticsArea).\n"
                  + " Expected:\n" + _infoPoliticsArea + "\n"
                  + " Found:\n" + _existingPoliticsArea);
        }
        final HashMap<String, TableInfo.Column> _columnsPoliticsAgencies = new HashMap<String, TableInfo.Column>(3);
        _columnsPoliticsAgencies.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoliticsAgencies.put("area_id", new TableInfo.Column("area_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoliticsAgencies.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoliticsAgencies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoliticsAgencies = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoliticsAgencies = new TableInfo("PoliticsAgencies", _columnsPoliticsAgencies, _foreignKeysPoliticsAgencies, _indicesPoliticsAgencies);
        final TableInfo _existingPoliticsAgencies = TableInfo.read(db, "PoliticsAgencies");
        if (!_infoPoliticsAgencies.equals(_existingPoliticsAgencies)) {
          return new RoomOpenHelper.ValidationResult(false, "PoliticsAgencies(com.jalrimex.activity.bean.PoliticsAgencies).\n"
                  + " Expected:\n" + _infoPoliticsAgencies + "\n"
                  + " Found:\n" + _existingPoliticsAgencies);
        }
        final HashMap<String, TableInfo.Column> _columnsPoliticsType = new HashMap<String, TableInfo.Column>(2);
        _columnsPoliticsType.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoliticsType.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoliticsType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoliticsType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoliticsType = new TableInfo("PoliticsType", _columnsPoliticsType, _foreignKeysPoliticsType, _indicesPoliticsType);
        final TableInfo _existingPoliticsType = TableInfo.read(db, "PoliticsType");
        if (!_infoPoliticsType.equals(_existingPoliticsType)) {
          return new RoomOpenHelper.ValidationResult(false, "PoliticsType(com.jalrimex.activity.bean.PoliticsType).\n"
                  + " Expected:\n" + _infoPoliticsType + "\n"
                  + " Found:\n" + _existingPoliticsType);
        }
        // Reached only when all six tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5268efb150f3873c78afd86c65763081", "5268efb150f3873c78afd86c65763081");
    // Wires the callback built above into a helper for the configured context and file name. The
    // factory in the configuration decides which SQLite helper implementation backs it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. The listed names are
    // the tables whose writes the tracker watches, and the list must cover every table an observer
    // names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserInfoData","NewsCartCls","applyData","PoliticsArea","PoliticsAgencies","PoliticsType");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETEs share one transaction. If any one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserInfoData`");
      _db.execSQL("DELETE FROM `NewsCartCls`");
      _db.execSQL("DELETE FROM `applyData`");
      _db.execSQL("DELETE FROM `PoliticsArea`");
      _db.execSQL("DELETE FROM `PoliticsAgencies`");
      _db.execSQL("DELETE FROM `PoliticsType`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs whether or not the deletes committed. It copies the write-ahead log
      // back into the main file before VACUUM rebuilds that file, and it has no effect when the
      // file is not in WAL mode.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had already
      // opened one around this call. In that case the deletes are also committed only when the
      // outer transaction ends.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs. All four
    // implementations return empty lists, so no converter has to be supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelDao.class, ChannelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ApplyDao.class, ApplyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PoliticsDao.class, PoliticsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty for the same reason: there are no auto-migrations to build from the given specs.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking. The first read skips the lock once the DAO exists, and the second
    // check inside synchronized stops two threads from each building one. The other three getters
    // follow the same pattern, and all of them lock on this database.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ChannelDao channelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  @Override
  public ApplyDao applyDao() {
    if (_applyDao != null) {
      return _applyDao;
    } else {
      synchronized(this) {
        if(_applyDao == null) {
          _applyDao = new ApplyDao_Impl(this);
        }
        return _applyDao;
      }
    }
  }

  @Override
  public PoliticsDao politicsDao() {
    if (_politicsDao != null) {
      return _politicsDao;
    } else {
      synchronized(this) {
        if(_politicsDao == null) {
          _politicsDao = new PoliticsDao_Impl(this);
        }
        return _politicsDao;
      }
    }
  }
}
