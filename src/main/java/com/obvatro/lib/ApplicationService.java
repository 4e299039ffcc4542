package com.obvatro.lib;

import com.obvatro.lib.Model.GenericUser;
import com.obvatro.lib.Model.IMOPrincipal;
import com.obvatro.lib.Model.IModelObjectValidator;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.DefaultMapper;
import com.obvatro.lib.db.DBMapper;
import com.obvatro.lib.db.OracleDBMapper;
import com.obvatro.lib.text.Translator;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationService implements AutoCloseable {

    
    public static final String CLIENTIP = "CLIENTIP";


    /**
     * ModelObject mappers can be declared with the DefaultMapper annotation, but
     * if not found class ModelObjectName+suffix will be used as a class name
     */
    public static final String DBMAPPER_SUFFIX = "DBMapper";

    /** Logger of this class; initialized before the properties are loaded */
    protected static final Logger logger = Logger.getLogger(ApplicationService.class.getName());

    /**
     * Evaluated once during class initialization, so setNufProperty calls made later do not change
     * it. Both "true" and "1" enable the check; a missing key gives false.
     */
    private static final boolean CHECK_LAST_UPDATE_DATE = NUFConstants.TRUE.equals(getNufProperty(NUFConstants.PROP_CHECK_LAST_UPDATE_DATE)) || NUFConstants.ONE.equals(getNufProperty(NUFConstants.PROP_CHECK_LAST_UPDATE_DATE));
    
    /**
     * Set this per thread if the DB-maper checks date lastupdated on save operation 
     */
    private boolean checkLastUpdateDate = CHECK_LAST_UPDATE_DATE;

    /**
     * Whether the DB-mapper checks date lastupdated on save operation
     */
    public boolean isCheckLastUpdateDate() {
        // Starts from the value in nufModel.properties and can be overridden for this service
        // only.
        return checkLastUpdateDate;
    }

    /**
     * Set this per thread if the DB-maper checks date lastupdated on save operation 
     * @param _checkLastUpdateDate
     */
    public void setCheckLastUpdateDate(boolean _checkLastUpdateDate) {
        checkLastUpdateDate = _checkLastUpdateDate;
    }
    
    
 
    /**
     * Get the properties loaded from the <b>nufModel.properties</b> file in the classpath.
     */
    static Properties getNufProperties() {
        // Created before loading, so a missing file still leaves an empty Properties and
        // getNufProperty returns null for every key.
        if (nufProperties == null) {
            nufProperties = new Properties();
            loadProperties(NUFConstants.NUF_MODEL_PROPERTIES_FILE);
        }
        return nufProperties;
    }

    public static String getNufProperty(String propertyKey) {
        if (getNufProperties().containsKey(propertyKey)) {
            return getNufProperties().getProperty(propertyKey);
        }
        return null;
    }

    public static void setNufProperty(String propertyKey, String value) {
        getNufProperties().setProperty(propertyKey, value);
    }

    /**
     * Loads the stored properties inside a static variable.
     */
    private static void loadProperties(String propsFile) {
        InputStream isprops = null;
        try {
            
            // The class loader resolves the name from the classpath root, not from this class's
            // package.
            isprops = ApplicationService.class.getClassLoader().getResourceAsStream(propsFile);
            // An absent file is not an error; the defaults apply.
            if (isprops != null) {
                logger.log(Level.INFO, "Will load nufModel properties from {0} file found in classpath.", propsFile);
                nufProperties.load(isprops);
            }
            
        } catch (Exception e) {
            // When reached from the static initializer above, this surfaces as
            // ExceptionInInitializerError and the class cannot be used.
            throw new RuntimeException("Error loading nufModel.properties from classpath:" + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(isprops);

        }
    }

   
    private Locale locale = Locale.getDefault();
    private IMOPrincipal principal = null;
  
    private Connection conn = null;
    private ArrayList systemMessages = new ArrayList();

    private HashMap attributes = null;

    private ApplicationService(Connection _conn, IMOPrincipal principal, Locale locale) {
        // Runs the private no-arg constructor only for its FINE log entry.
        this();
        this.conn = _conn;
        this.principal = principal;
        this.locale = locale;
        systemMessages = new ArrayList();
    }

    public void addSystemMessage(String errorOrWarning) {
        systemMessages.add(errorOrWarning);
    }

    public void addSystemMessageTranslated(String errorOrWarningKey) {
        systemMessages.add(Translator.getString(errorOrWarningKey));
    }

    /**
     * Returns the live list, so changes made by callers are visible to this service.
     */
    public ArrayList getSystemMessages() {
        return systemMessages;
    }

    private ApplicationService(Connection _conn, IMOPrincipal principal) {
        this(_conn, principal, Locale.getDefault());
    }

    /**
     * Same as newCurrent(null, principal, locale) (only in memory - no DB
     * transactions)
     *
     * @param principal
     * @param _locale
     */
    public static ApplicationService newCurrent(IMOPrincipal principal, Locale _locale) {
        // Every newCurrent goes through setCurrent, which first releases any service already bound
        // to this thread, rolling back and closing its connection.
        return setCurrent(new ApplicationService(null, principal, _locale));
    }

    /**
     * Same as newCurrent(conn, generic user (username), locale)
     *
     * @param _conn
     * @param Username
     * @param _locale
     */
    public static ApplicationService newCurrent(Connection _conn, String Username, Locale _locale) {

        return setCurrent(new ApplicationService(_conn, new GenericUser(Username), _locale));
    }

    /**
     * Same as newCurrent(null, generic user (username), locale) (only in memory
     * - no DB transactions)
     *
     * @param username
     * @param _locale
     */
    public static ApplicationService newCurrent(String username, Locale _locale) {
        return setCurrent(new ApplicationService(null, new GenericUser(username), _locale));
    }

    /**
     * Same as newCurrent(null, generic user (username), null locale)
     * (Creates in memory empty session without a locale)
     *
     * @param username
     */
    public static ApplicationService newCurrent(String username) {
        // getLocale() returns null for this service.
        return setCurrent(new ApplicationService(null, new GenericUser(username), null));
    }

    /**
     * Same as newCurrent(conn, generic user (username), English locale)
     *
     * @param _conn
     * @param username
     */
    public static ApplicationService newCurrent(Connection _conn, String username) {

        // Uses English, not the JVM default locale like the other overloads.
        return setCurrent(new ApplicationService(_conn, new GenericUser(username), Locale.ENGLISH));
    }

    /**
     * Same as newCurrent(null, user, Default Locale) (In memory operation, will
     * not touch DB))
     *
     * @param user The user principal of this session
     */
    public static ApplicationService newCurrent(IMOPrincipal user) {
        return setCurrent(new ApplicationService(null, user, Locale.getDefault()));
    }

    /**
     * Sends logging info about created ApplicationService
     */
    private ApplicationService() {

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, MessageFormat.format("New App Service: Thread:{0}", Integer.valueOf(Thread.currentThread().hashCode())));
        }
    }

    public static ApplicationService newCurrent(Connection _conn, IMOPrincipal principal) {
        return setCurrent(new ApplicationService(_conn, principal));
    }

    public static ApplicationService newCurrent(Connection _conn, IMOPrincipal principal, Locale locale) {
        return setCurrent(new ApplicationService(_conn, principal, locale));
    }

    /**
     * Same as newCurrent(null, null, Default Locale) (Creates in memory empty
     * session)
     */
    public static ApplicationService newCurrent() {
        return setCurrent(new ApplicationService());
    }

    /**
     * Releases the current connection from session and removes all session
     * objects.
     *
     * The connection is rolled back if in a transaction and closed.
     */
    public static void release() {
        if (Current() != null) {
            try {
                Current().close();
            } catch (Exception ex) {
                // The original exception is dropped from the RuntimeException; only this FINE log
                // keeps any trace of the failure.
                logger.log(Level.FINE, "Removing current ApplicationService service od instance {0}", Integer.valueOf(instance.hashCode()));
                throw new RuntimeException("Error releasing application service");
            }
        }

        // close() above already unbound the service, so this and the remove below are no-ops in
        // that case.
        releaseConnection();

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Removing current ApplicationService service od instance {0}", Integer.valueOf(instance.hashCode()));
        }

        instance.remove();
    }

    /**
     * Close the current service connection if opened. Loses all transactions
     * created. If there is a transaction in progress it will be rollbacked if
     * the connection is open. The connection is then closed.
     */
    public static void releaseConnection() {
        // Stays true if isClosed throws, so a rollback and close are still attempted.
        boolean isopen = true;
        try {
            isopen = (getCurrentConn() != null && getCurrentConn().isClosed() == false);
        } catch (SQLException ignoredEx) {
            logger.log(Level.FINEST, "Ignored exception in close and release ApplicationService Connection", ignoredEx);
        }

        if (getCurrentConn() != null && isopen) {
            try {
                // Rollback only outside autocommit mode, where JDBC rejects it.
                if (!getCurrentConn().isClosed() && (getCurrentConn().getAutoCommit() == false)) {
                    getCurrentConn().rollback();
                }
            } catch (SQLException ignoredEx) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Ignored exception in rollback of ApplicationService's Connection", ignoredEx);
                }
            }

            // Closes even when the rollback failed. The service keeps its reference, and getConn
            // then reports null.
            DBUtils.closeQuietly(getCurrentConn());

        }
    }

    private static ApplicationService setCurrent(ApplicationService appService) {
        // Passing the connection of the current service into newCurrent closes it here before the
        // new service can use it.
        if (Current() != null) {
            release();
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting current ApplicationService service to {0}", Integer.valueOf(instance.hashCode()));
        }
        instance.set(appService);
        return appService;
    }

    /**
     * Get the active ApplicationService object, null if no one is in current
     * thread
     */
    public static ApplicationService Current() {
        return instance.get();
    }

    public static String getCurrentUsername() {
        if (Current() == null) {
            return null;
        }

        IMOPrincipal user = Current().getPrincipal();
        if (user != null) {
            return user.getUsername();
        }
        return null;
    }

    public void beginTransInst() {
        try {
            if (getConn() == null) {
                return;
            }
            // A transaction is opened by turning autocommit off; commit and rollback turn it back
            // on.
            getConn().setAutoCommit(false);

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    public void commitTransInst() {
        if (getConn() == null) {
            return;
        }
        try {
            // JDBC rejects commit in autocommit mode, so commit happens only inside an open
            // transaction, but autocommit is always restored.
            if (!getConn().getAutoCommit()) {
                getConn().commit();
            }
            getConn().setAutoCommit(true);

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    public void rollbackTransInst() {
        if (getConn() == null) {
            return;
        }
        try {
            Connection conn = getConn();
            // Without an open transaction this does nothing, so autocommit stays as it is.
            if (!conn.getAutoCommit()) {
                conn.rollback();
                conn.setAutoCommit(true);
            }

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * The static variants act on this thread's service, do nothing without one, and propagate
     * SQLException unwrapped.
     */
    public static void beginTrans() throws SQLException {
        if (Current() != null && Current().getConn() != null) {
            Current().getConn().setAutoCommit(false);
        }
    }

    public static void commitTrans() throws SQLException {
        if (Current() != null && Current().getConn() != null) {
            if (!Current().getConn().getAutoCommit()) {
                Current().getConn().commit();
            }
            Current().getConn().setAutoCommit(true);
        }
    }

    public static void rollbackTrans() throws SQLException {
        if (Current() != null && Current().getConn() != null) {
            if (!Current().getConn().getAutoCommit()) {
                Current().getConn().rollback();
                Current().getConn().setAutoCommit(true);
            }
        }
    }

    public static Connection getCurrentConn() {
        if (Current() == null) {
            return null;
        }
        return Current().getConn();
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale aLocale) {
        this.locale = aLocale;
    }

    public IMOPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(IMOPrincipal aPrincipal) {
        this.principal = aPrincipal;
    }

    /**
     * @return the conn, null if it is missing or closed
     */
    public Connection getConn() {
        try {
            // A null conn throws NullPointerException here, and the catch turns it into null.
            // In-memory services rely on this.
            if (conn.isClosed()) {
                return null;
            }
            return conn;
        } catch (Exception e) {
            logger.log(Level.FINE, "ignored error in getConn", e);
            return null;
        }
    }

    /**
     * Sets the new connection and creates a new AppService
     *
     * @param _conn the conn to set
     */
    @Deprecated
    public void setConn(Connection _conn) {
        // The principal is read before setCurrent releases the current service, so it carries over
        // to the new one.
        newCurrent(_conn, Current().getPrincipal());
    }

    /**
     * Sets a new connection to the current service
     *
     * @param _conn
     */
    public void setConnection(Connection _conn) {
        // A connection can be attached only once; setConn instead replaces the whole service.
        if (this.conn != null) {
            throw new IllegalStateException("Connection is already set.  Only one connection can be set to application service.");
        }
        this.conn = _conn;
    }
    // <editor-fold defaultstate="collapsed" desc="Generic attributes">

    private HashMap getAttributes() {
        // Created on first access, including the first getAttribute.
        if (attributes == null) {
            attributes = new HashMap(10);
        }
        return attributes;
    }

    public void setAttribute(String key, Object val) {
        getAttributes().put(key, val);

    }

    public Object getAttribute(String key) {
        return getAttributes().get(key);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="GEneric DBMapper">

    public void saveModelObject(ModelObject modelObject) throws Exception {
        if (modelObject == null) {
            return;
        }
        DBMapper dbm = getModelObjectMapper(modelObject.getClass());
        dbm.save(modelObject);
    }

    public ModelObject getModelObjectById(Class<? extends ModelObject> modelObjectClass, Object id) throws Exception {
        DBMapper dbm = getModelObjectMapper(modelObjectClass);
        return dbm.find(id);
    }

    public ModelObject getModelObjectByRowId(Class<? extends ModelObject> modObject, String rowid) throws Exception {
        // Only works when the mapper is an OracleDBMapper; otherwise this throws
        // ClassCastException.
        OracleDBMapper dbm = (OracleDBMapper) getModelObjectMapper(modObject);
        return dbm.findByRowId(rowid);
    }

    public static Class<? extends DBMapper> getModelObjectMapperClass(Class<? extends ModelObject> modObject) throws IllegalAccessException, InstantiationException, ClassNotFoundException {

        // The DefaultMapper annotation takes precedence over the naming convention.
        if (modObject.isAnnotationPresent(DefaultMapper.class)) {
            DefaultMapper df = modObject.getAnnotation(DefaultMapper.class);
            return df.mapperclass().asSubclass(DBMapper.class);

        } else {
            // For example com.x.Order resolves to com.x.OrderDBMapper. A missing class throws
            // ClassNotFoundException, and a class that is not a DBMapper throws
            // ClassCastException.
            String mapperClass = modObject.getName() + ApplicationService.DBMAPPER_SUFFIX;
            return Class.forName(mapperClass).asSubclass(DBMapper.class);
        }

    }

    public static DBMapper getModelObjectMapper(Class<? extends ModelObject> modObject) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Class<? extends DBMapper> dbmapperClass = getModelObjectMapperClass(modObject);
        // Each call creates a fresh mapper and needs an accessible no-arg constructor.
        return dbmapperClass.newInstance();
    }

    /**
     * Creates a new mapper instance for the given model object class.
     *
     * @param modObject
     */
    public static DBMapper getModelObjectMapperWithConnection(Class<? extends ModelObject> modObject) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Class<? extends DBMapper> dbmapperClass = getModelObjectMapperClass(modObject);
        return dbmapperClass.newInstance();
    }

    public void deleteModelObject(ModelObject modelObject) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        if (modelObject == null) {
            return;
        }
        DBMapper dbm = getModelObjectMapper(modelObject.getClass());
        dbm.delete(modelObject);
    }

    public void deleteModelObjectByRowId(Class<? extends ModelObject> modObject, String rowid) throws Exception {
        // A row that no longer exists is a no-op. A second mapper is created below for the delete.
        ModelObject mo = getModelObjectByRowId(modObject, rowid);
        if (mo == null) {
            return;
        }
        DBMapper dbm = getModelObjectMapper(modObject);
        dbm.delete(mo);
    }
    // </editor-fold>

    /**
     * Initialized on demand.
     *
     * @param moClass
     * @param validator
     */
    public void registerValidator(Class<? extends ModelObject> moClass, Class<? extends IModelObjectValidator> validator) {
        // Runs before the null check, so a null validator still registers an empty list, which
        // getModelObjectValidators reports as null.
        ensureValidators(moClass);
        try {
            if (validator == null) {
                return;
            }
            validators.get(moClass.getName()).add(validator.newInstance());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "registerValidator", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Initialized on demand.
     *
     * @param moClass
     * @param validator
     */
    public void registerValidator(Class<? extends ModelObject> moClass, IModelObjectValidator validator) {
        ensureValidators(moClass);
        if (validator == null) {
            return;
        }
        validators.get(moClass.getName()).add(validator);

    }

    private void ensureValidators(Class<? extends ModelObject> moClass) {
        if (this.validators == null) {
            this.validators = new HashMap<String, ArrayList<IModelObjectValidator>>();
        }
        // Keyed by class name: validators apply to that exact class only, not to subclasses.
        if (!validators.containsKey(moClass.getName())) {
            validators.put(moClass.getName(), new ArrayList<IModelObjectValidator>());
        }
    }

    public ArrayList<IModelObjectValidator> getModelObjectValidators(Class<? extends ModelObject> moClass) {
        // The validators named by @ModelValidator(s) on the class join the registered ones on its first lookup.
        if (annotatedValidatorsLoaded.add(moClass.getName())) {
            for (Class<? extends IModelObjectValidator> validator : ModelObject.getModelValidators(moClass)) {
                registerValidator(moClass, validator);
            }
        }
        if (this.validators == null) {
            return null;
        }
        String classname = moClass.getName();
        if (!validators.containsKey(classname)) {
            return null;
        }
        // Callers get null, never an empty list. A non-null result is a copy, so changing it does
        // not alter the registrations.
        if (validators.get(classname).isEmpty()) {
            return null;
        }
        return new ArrayList(validators.get(classname));
    }

    private HashMap<String, ArrayList<IModelObjectValidator>> validators;
    private HashSet<String> annotatedValidatorsLoaded = new HashSet<String>();
    /**
     * One service per thread. It stays bound until release or close removes it, including on
     * pooled threads.
     */
    private static final ThreadLocal<ApplicationService> instance = new ThreadLocal<ApplicationService>();
    private static Properties nufProperties = null;

    /**
     * Client host name or IP kept in the CLIENTIP attribute
     */
    public String getUserHostNameOrIp() {
       // Throws ClassCastException if a non-String was stored under CLIENTIP via setAttribute.
       return (String) getAttribute(CLIENTIP);
    }

    public void setUserHostNameOrIp(String ip) {
        setAttribute(CLIENTIP, ip);
    }

    
    
    @Override
    public void close() throws Exception {
        // Acts only while this instance is the thread's current service, and unbinds it from the
        // thread. A service replaced by a later newCurrent was already released then.
        if (Current() == this) {
            releaseConnection();
            instance.remove();
        }
    }
}
