/*
 * Resolves a key to a localized description by querying one table, and can memoize results in the
 * cache inherited from ILookup. getDescription picks the language, checks the cache under the key
 * plus the language, and otherwise calls getValueFromStore. That method formats baseSql with the
 * description column, table and key column, borrows a connection from the pool named by
 * getConnectionPoolKey, and reads a single value. Fluent setters return this, so a lookup can be
 * configured in one chain and then registered under getRegistrationKey, which defaults to the
 * table name.
 */
package com.obvatro.lib.cache;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.db.ConnectionPool;
import com.obvatro.lib.db.IConnectionPoolAware;
import com.obvatro.lib.text.Translator;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class DBLookup extends ILookup implements IConnectionPoolAware {

	/**
	 * Placeholders are filled in this order: {0} is the description column, {1} the table and {2}
	 * the key column. The key value itself is bound to the ? parameter.
	 */
	private String baseSql = "select {0} from {1} where {2}=?";

	public String getBaseSql() {
		return baseSql;
	}


        public DBLookup setBaseSql(String baseSql) {
            this.baseSql = baseSql;
            return this;
        }

	public DBLookup(boolean enableCache) {
		super(enableCache);
	}

	/**
	 * Caching is enabled, and the table name also becomes the default registration key.
	 */
	public DBLookup(String tableName) {
		super(true);
		this.baseTableName = tableName;
	}

	public DBLookup(String tableName, String descrGrField, String descrEnField) {
		super(true);
		this.baseTableName = tableName;
		setDescrFields(descrGrField, descrEnField);
	}

	public DBLookup() {
		super(true);
	}
	private String baseTableName;
	private String baseKeyColumnName = "code";
	/**
	 * Index 0 holds the Greek column and index 1 the English column, and getDescrField relies on
	 * that order.
	 */
	private String[] descrFields = new String[]{"descr_gr", "descr_en"};

	public DBLookup setBaseTable(String baseTable) {
		this.baseTableName = baseTable;
		return this;
	}

	public DBLookup setBaseKeyColumn(String baseKeyColumn) {
		this.baseKeyColumnName = baseKeyColumn;
		return this;
	}

	public String[] getDescrFields() {
		return descrFields;
	}

	public final DBLookup setDescrFields(String greekDescr, String englishDescr) {
		this.descrFields = new String[]{greekDescr, englishDescr};
		return this;
	}

	@Override
	final String getDescription(Object key) {
		return getDescription(key,
				StringUtils.defaultString(Translator.getLanguage(),
				Translator.LANG_ENGLISH));
	}

	@Override
	synchronized String getDescription(Object key, String lang) {
		// The cache key is the key's string form with the language code appended directly, so key
		// 5 gives "5" followed by the code. The method is synchronized so the check and put below
		// happen together for this instance.
		String lookupKey = key + lang;
		if (isEnableCache()) {
			if (!getCache().containsKey(lookupKey)) {
				// A null result from the store is cached too. Because containsKey, not get,
				// decides, later calls with the same key skip the query.
				getCache().put(lookupKey, getValueFromStore(key, lang));
			}
			return getCache().get(lookupKey);

		}
		return getValueFromStore(key, lang);
	}

	private String getDescrField(String lang) {
		// Any language other than English, including null, selects the Greek column at index 0.
		if (lang != null && lang.equalsIgnoreCase(Translator.LANG_ENGLISH)) {
			return descrFields[1];
		}
		return descrFields[0];
	}

	@Override
	protected String getValueFromStore(Object key, String lang) {
		Connection c = null;
		try {
			// A blank pool key makes ConnectionPool use the calling thread's current pool.
			c = ConnectionPool.getConn(getConnectionPoolKey());
			String sql = MessageFormat.format(baseSql,
					getDescrField(lang),
					baseTableName,
					baseKeyColumnName);
			return DBUtils.getSValue(c, sql, key);
		} catch (Exception ex) {
			// Any failure, including an undefined pool, is rethrown unchecked, and the finally
			// block still returns the connection.
			throw new IllegalStateException(ex);
		} finally {
			DBUtils.closeQuietly(c);
		}
	}
	private String registrationKey;

	public DBLookup setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
		return this;
	}

	@Override
	public final String getRegistrationKey() {
		// An explicitly set, non-blank key wins. Otherwise the table name is used, which is null
		// when no table was set.
		if (!StringUtils.isBlank(registrationKey)) {
			return registrationKey;
		}
		return baseTableName;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 23 * hash + (this.baseTableName != null ? this.baseTableName.hashCode() : 0);
		hash = 23 * hash + (this.baseKeyColumnName != null ? this.baseKeyColumnName.hashCode() : 0);
		hash = 23 * hash + Arrays.deepHashCode(this.descrFields);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DBLookup other = (DBLookup) obj;
		if ((this.baseTableName == null) ? (other.baseTableName != null) : !this.baseTableName.equals(other.baseTableName)) {
			return false;
		}
		if ((this.baseKeyColumnName == null) ? (other.baseKeyColumnName != null) : !this.baseKeyColumnName.equals(other.baseKeyColumnName)) {
			return false;
		}
		if (!Arrays.deepEquals(this.descrFields, other.descrFields)) {
			return false;
		}
		return true;
	}
	private String poolKey;

	@Override
	public void setConnectionPoolKey(String connectionPoolKey) {
		this.poolKey = connectionPoolKey;
	}

	@Override
	public String getConnectionPoolKey() {
		// Returns an empty string instead of null, which ConnectionPool.getConn treats as blank
		// and maps to the thread's current pool.
		return poolKey == null ? "" : poolKey;
	}
}
