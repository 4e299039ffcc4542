/*
 * Base class for persisted model objects. It tracks new, dirty, stale and loading state along with
 * a per-field change map, and it keeps named parent and child associations whose values are single
 * ModelObjects or ModelObjectLists. It runs validators that are registered with the current
 * ApplicationService, stamps audit fields before a save, and reads class annotations through
 * reflection to find the table, key column, columns and loader setters. Clearing the dirty flag
 * also resets the change map and the stale flag. Dirty checks, id-change broadcasts and child
 * validation reach only direct associations, one level deep.
 */
package com.obvatro.lib.Model;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.Model.annotations.KeyField;
import com.obvatro.lib.Model.annotations.LoaderSetterMethod;
import com.obvatro.lib.Model.annotations.MOColumn;
import com.obvatro.lib.Model.annotations.ManagedDatabaseTable;
import com.obvatro.lib.Model.annotations.ModelValidator;
import com.obvatro.lib.Model.annotations.ModelValidators;
import com.obvatro.lib.NUFConstants;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Base class for all model objects.
 */
public abstract class ModelObject implements Serializable, IModelObject, Cloneable
{
    protected static final Logger logger = Logger.getLogger(ModelObject.class.getName());
    protected static final String ONE = "1";
    private static final String REFLECTED_FIELD_VALUE_WARNING = "ModelObject.get/set ReflectedFieldValue: Warning: Method {0} not found on object {1}";
    /**
     * Read once when the class loads, and true when the property equals NUFConstants.TRUE or "1".
     * When true, setAuditFields keeps audit values that a caller has already filled in instead of
     * overwriting them.
     */
    public static final boolean ALLOW_SET_AUDIT_FIELDS = NUFConstants.TRUE.equals(ApplicationService.getNufProperty(NUFConstants.PROP_ALLOW_SET_AUDIT_FIELDS)) || ONE.equals(ApplicationService.getNufProperty(NUFConstants.PROP_ALLOW_SET_AUDIT_FIELDS));
    private static final String GET = "get";
    private static final String SET = "set";
    private boolean stale;

    public boolean isStale()
    {
        // A new object is never reported as stale, whatever the flag holds.
        if (isNew())
            return false;
        return stale;
    }

    public void setStale(boolean stale)
    {
        this.stale = stale;

    }
    /**
     * While this is null, getInitialKeyValue falls back to the current id, so callers always get a
     * key back once an id exists.
     */
    private Object initialKeyValue; // allows tracking of change made to the key
    private boolean allowIdChange;
    /**
     * A value of -1 means the object has not been loaded; afterLoaded replaces it with the current
     * time in milliseconds.
     */
    private long loadTime = -1L;
    /**
     * Every object starts out new until setNew(false) is called.
     */
    private boolean bnew = true;
    private boolean dirty = false;
    private boolean loading = false;
    /**
     * Only the keys are consulted, by fieldValueChanged. The constructor immediately replaces this
     * presized map with an empty one through setDirty(false).
     */
    protected HashMap<String, String> changedFields = new HashMap<String, String>(200);

    abstract public Object getId();

    abstract public void setId(Object Id);

    public Object getInitialKeyValue()
    {
        if (initialKeyValue == null)
        {
            return getId();
        }
        return initialKeyValue;
    }

    public void setInitialKeyValue(Object  originalIdValue)
    {
        this.initialKeyValue = originalIdValue;
    }

    public boolean isAllowIdChange()
    {
        return allowIdChange;
    }

    public void setAllowIdChange(boolean allowIdChange)
    {
        this.allowIdChange = allowIdChange;
    }

    public final long getLoadTime()
    {
        return loadTime;
    }

    public final void setLoadTime(long loadTime)
    {
        this.loadTime = loadTime;
    }

    public ModelObject()
    {
        // setDirty(false) also resets changedFields and the stale flag, so a fresh object starts
        // clean.
        setDirty(false);
    }

    public final void setNew(boolean b)
    {
        this.bnew = b;
    }

    public final boolean isNew()
    {
        return bnew;
    }

    public boolean fieldValueChanged(String fieldname)
    {
        // A null or empty change map answers false without a lookup.
        if (changedFields == null || changedFields.isEmpty())
        {
            return false;
        }
        return changedFields.containsKey(fieldname);
    }

    /**
     * Null-safe inequality test: two nulls count as unchanged, one null counts as changed, and
     * otherwise equals decides. For example, (null, "a") gives true and ("a", "a") gives false.
     */
    public static boolean valueChanged(Object val1, Object val2)
    {
        if (val1 == null && val2 == null)
        {
            return false;
        }
        if (val1 != null && val2 == null)
        {
            return true;
        }
        if (val1 == null && val2 != null)
        {
            return true;
        }
        // Both values are non-null here, because every null combination has already returned.
        if (!val1.equals(val2))
        {
            return true;
        }
        return false;
    }

    public abstract Object getAttribute(int fieldIndex);

    public abstract Object getAttribute(String fieldName);

    public abstract void setAttribute(int fieldIndex, Object value);

    public abstract void setAttribute(String fieldName, Object value);

    public abstract int getKeyFieldIndex();

    public abstract boolean isEmpty();

    //
    // dirty means the object itself is "dirty" (changed)
    // self-or-related-dirty means the object and or any directly related objects are "dirty"
    //
   
    public final void setDirty(boolean dirty)
    {
        // Clearing the dirty flag throws away the record of changed fields and the stale flag.
        // Setting it to true leaves both of them untouched.
        if (!dirty)
        {
            changedFields = new HashMap<String, String>();
            setStale(false);
        }
        this.dirty = dirty;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Only direct associations are checked, and only with isDirty, so a dirty grandchild is not
     * detected. The getters create the maps lazily, so isAssociationDirty is never handed null.
     */
    public boolean isSelfOrRelatedDirty()
    {
        if (dirty)
        {
            return true;
        }
        // make sure this always goes through the getters
        if (isAssociationDirty(getChildren()))
        {
            return true;
        }
        return isAssociationDirty(getParents());
    }

    /**
     * Values that are neither a ModelObject nor a ModelObjectList are ignored. A list counts as
     * dirty when it holds pending deletions or any dirty element.
     */
    private boolean isAssociationDirty(HashMap associations)
    {
        Set ks = associations.keySet();
        for (Iterator ir = ks.iterator(); ir.hasNext();)
        {
            String skey = (String) ir.next();
            Object mo = associations.get(skey);
            if (mo instanceof ModelObject)
            {
                ModelObject moc = (ModelObject) mo;
                if (moc.isDirty())
                {
                    return true;
                }
            }
            else
            {

                if (mo instanceof ModelObjectList)
                {
                    ModelObjectList list = (ModelObjectList) mo;
                    if (list.isDirty())
                    {
                        return true;
                    }

                }
            }

        }
        return false;

    }
    // key is the name of the association
    // the value is either a ModelObject or ModelObjectList
    private HashMap children = null;
    /**
     * Like children, this map is created on first use by its getter, so other code should read it
     * through getParents.
     */
    private HashMap parents = null;

    public HashMap getParents()
    {
        // Lazy creation means an object without associations never allocates the map until
        // something asks for it.
        if (parents == null)
        {
            parents = new HashMap(10);
        }
        return parents;
    }

    public HashMap getChildren()
    {
        if (children == null)
        {
            children = new HashMap(10);
        }
        return children;
    }

    /**
     * A null argument is ignored and leaves any existing entry in place. Otherwise the entry under
     * that name is replaced. A wrong type throws IllegalArgumentException, and by then any
     * previous entry under that name has already been removed.
     */
    protected void addParent(Object ob, String sParentName)
    {
        if (ob == null)
        {
            return;
        }
        if (getParents().containsKey(sParentName))
        {
            getParents().remove(sParentName);
        }

        if (!(ob instanceof ModelObject) && !(ob instanceof ModelObjectList))
        {
            throw new IllegalArgumentException("AddParent argument must be of type ModelObjectList or ModelObject");
        }
        getParents().put(sParentName, ob);
    }

    /**
     * Follows the same rules as addParent, but for the children map: null is ignored, the name is
     * replaced, and the type is checked after the old entry is removed.
     */
    protected void addChild(Object ob, String associationName)
    {
        if (ob == null)
        {
            return;
        }
        if (getChildren().containsKey(associationName))
        {
            getChildren().remove(associationName);
        }
        if (!(ob instanceof ModelObject) && !(ob instanceof ModelObjectList))
        {
            throw new IllegalArgumentException("AddChild argument must be of type ModelObjectList or ModelObject");
        }
        getChildren().put(associationName, ob);

    }

    /**
     * Each direct child object receives parentIdChanged(this), and a child list forwards the call
     * to each of its elements. Parents are not notified.
     */
    public void broadcastIdChange()
    {
        HashMap tmpChildren = getChildren();
        Set ks = tmpChildren.keySet();
        for (Iterator ir = ks.iterator(); ir.hasNext();)
        {
            String skey = (String) ir.next();
            Object mo = tmpChildren.get(skey);
            if (mo instanceof ModelObject)
            {
                ModelObject moc = (ModelObject) mo;
                moc.parentIdChanged(this);
            }
            else
            {
                if (mo instanceof ModelObjectList)
                {
                    ModelObjectList mol = (ModelObjectList) mo;
                    mol.broadcastIdChangeToList(this);
                }
            }

        }
    }

    /**
     * override this method to handle a change of the parent's Id (see setAllowIdChange)
     * @param parentMo instance of the parent object whose Id just changed
     */
    public void parentIdChanged(ModelObject parentMo)
    {
        // override me
    }

    /**
     * validate the object calls all specified validators the current class has, but not the parent objects however
     * each validator is passed the SAVE operation as the "operation".
     */
    public void validate()
    {
        // getValidators returns null when there is no current ApplicationService, and then
        // validation does nothing.
        List<IModelObjectValidator> validators = getValidators();
        if (validators != null && !validators.isEmpty())
        {
            for (IModelObjectValidator val : validators)
            {
                val.validate(this, IModelObjectValidator.enumValidateOperation.SAVE);
            }
        }

    }

    /**
     * Uses the same validators as validate but passes the DELETE operation so that each validator
     * can apply delete rules.
     */
    public void validateDelete()
    {
        List<IModelObjectValidator> validators = getValidators();
        if (validators != null && !validators.isEmpty())
        {
            for (IModelObjectValidator val : validators)
            {
                val.validate(this, IModelObjectValidator.enumValidateOperation.DELETE);
            }
        }

    }

    /**
     * validate associated children
     * This method is "final" in order to prevent overriding and infinite recursion
     */
    public final void validateChildren()
    {
        // Each direct child gets validate, not validateChildren, so validation stops one level
        // down. List children validate each of their elements.
        HashMap chlds = getChildren();
        Set ks = chlds.keySet();
        for (Iterator ir = ks.iterator(); ir.hasNext();)
        {
            String skey = (String) ir.next();
            Object mo = chlds.get(skey);
            if (mo instanceof ModelObject)
            {
                ((ModelObject) mo).validate();
            }
            else
            {
                if (mo instanceof ModelObjectList)
                {
                    ModelObjectList mol = (ModelObjectList) mo;
                    mol.validateObjects();
                }
            }

        }
    }

    /**
     * validates parents (only single ModelObject parents, not lists)
     * @throws com.obvatro.lib.Model.MOTranslatedValidationException
     * This method is "final" in order to prevent overriding and infinite recursion
     */
    public final void validateParents() throws MOTranslatedValidationException
    {
        // iterate through parents and validate each
        HashMap parentMap = getParents();
        // Parents held as a ModelObjectList are skipped; only single-object parents are validated.
        Set ks = parentMap.keySet();
        for (Iterator ir = ks.iterator(); ir.hasNext();)
        {
            String skey = (String) ir.next();
            Object mo = parentMap.get(skey);
            if (mo instanceof ModelObject)
            {
                ((ModelObject) mo).validate();
            }
        }
    }

    /**
     * this method is called after the object has been loaded from the database
     */
    public void afterLoaded()
    {
        // Subclasses that override this should call super, or loadTime stays at -1.
        loadTime = System.currentTimeMillis();
    }

    /**
     * this method is called immediately before the update or insert (insert if new) of an object
     */
    public void beforeSave()
    {
    }

    /**
     * this method is called after a save (insert or update)
     */
    public void afterSave() throws Exception
    {
        // override me
    }

    /**
     * get the key field name  - DO NOT CACHE CALL THIS ONLY AT setup time
     * return the field name of the key field the field name as listed in the database, not the internal
     * Java property name
     *
     * @param cls class to find field for
     * @return a field name, or an empty string if there is no key field
     */
    static public String getKeyFieldName(Class<? extends ModelObject> cls)
    {
        // Returns the column name from the first field that carries both KeyField and MOColumn.
        // The search runs through the subclass, then its superclasses, up to but not including
        // ModelObject. It returns "" when no field qualifies.
        List<Field> declaredFields = getAllDeclaredFields(cls);
        for (Field field : declaredFields)
        {
            if (field.isAnnotationPresent(KeyField.class) && field.isAnnotationPresent(MOColumn.class))
            {
                return field.getAnnotation(MOColumn.class).fieldName();
            }
        }

        return "";
    }

    /**
     * get list of validators for a class
     *
     * @param cls
     * @return list of validator classes
     */
    static public List<Class<? extends IModelObjectValidator>> getModelValidators(Class<? extends ModelObject> cls)
    {
        // A single ModelValidator annotation comes first, followed by the entries of a
        // ModelValidators container in their declared order. If neither is present, the list is
        // empty.
        List<Class<? extends IModelObjectValidator>> ret = new ArrayList<Class<? extends IModelObjectValidator>>();
        if (cls.isAnnotationPresent(ModelValidator.class))
        {
            ret.add(cls.getAnnotation(ModelValidator.class).validatorClass());
        }
        if (cls.isAnnotationPresent(ModelValidators.class))
        {
            ModelValidator arr[] = cls.getAnnotation(ModelValidators.class).validators();
            for (ModelValidator x : arr)
            {
                ret.add(x.validatorClass());
            }
        }
        return ret;
    }

    /**
     * get the managed database table for a class
     * call at setup time
     * gets the table name for a class derived from ModelObject
     * @param cls
     * @return the table name, or an empty string if the class has none
     */
    static public String getManagedTable(Class<? extends ModelObject> cls)
    {
        // Returns the annotated table name, or "" when the class has no ManagedDatabaseTable
        // annotation.
        if (cls.isAnnotationPresent(ManagedDatabaseTable.class))
        {
            return cls.getAnnotation(ManagedDatabaseTable.class).tableName();
        }
        return "";
    }

    /**
     * get the key field for a class
     * call at setup time
     * @param cls
     * @return the key field column, or null if there is none
     */
    static public MOColumn getKeyField(Class<? extends ModelObject> cls) {
        // Uses the same search as getKeyFieldName but returns the whole MOColumn annotation, or
        // null when no field qualifies.
        List<Field> declaredFields = getAllDeclaredFields(cls);
        for (Field field : declaredFields)
        {
            if (field.isAnnotationPresent(KeyField.class) && field.isAnnotationPresent(MOColumn.class))
            {
                return field.getAnnotation(MOColumn.class);
            }
        }
        return null;
    }

    /**
     * get a list of field names
     * @return list of Fieldnames for the object
     */
    public String[] fieldList()
    {
        // Each column name appears once per annotated field, with the subclass's fields before
        // those of its superclasses.
        Class<? extends ModelObject> cls = this.getClass();
        List<MOColumn> tmp = ModelObject.classColumnList(cls);
        List<String> ret = new ArrayList<String>();
        for (MOColumn mocol : tmp)
        {
            ret.add(mocol.fieldName());
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * get column list by class
     *
     * @param cls class we're to get list for
     * @return the MOColumn annotations of the class fields
     */
    public static List<MOColumn> classColumnList(Class<? extends ModelObject> cls)
    {
        // Fields without MOColumn are skipped, so the result may be empty.
        List<MOColumn> tmp = new ArrayList<MOColumn>();
        List<Field> declaredFields = getAllDeclaredFields(cls);
        for (Field field : declaredFields)
        {
            if (field.isAnnotationPresent(MOColumn.class))
            {
                MOColumn col = field.getAnnotation(MOColumn.class);
                tmp.add(col);
            }
        }
        return tmp;
    }

    /**
     * get setter methodnames
     * set via the "LoaderSetterMethod" annotation
     *
     * @param cls
     * @return list of set methodnames
     */
    public static List<String> classSetterMethods(Class<? extends ModelObject> cls)
    {
        // Any method annotated LoaderSetterMethod whose name does not start with lowercase "set"
        // makes Validate throw IllegalArgumentException and aborts the whole scan.
        List<String> tmp = new ArrayList<String>();
        List<Method> declaredMethods = getAllDeclaredMethods(cls);
        for (Method mthd : declaredMethods)
        {
            if (mthd.isAnnotationPresent(LoaderSetterMethod.class))
            {
                Validate.isTrue(mthd.getName().startsWith(SET), "SetterMethod annotation methods must start with \"Set\" prefix");
                tmp.add(mthd.getName());
            }
        }
        return tmp;
    }

    static List<Field> getAllDeclaredFields(Class<?> type)
    {
        List<Field> fields = new ArrayList<Field>();
        // Stopping at ModelObject leaves this base class's own fields out, and the null check ends
        // the walk for classes outside this hierarchy.
        for (Class<?> c = type; c != null && !c.equals(ModelObject.class); c = c.getSuperclass())
        {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    static List<Method> getAllDeclaredMethods(Class<?> type)
    {
        List<Method> methods = new ArrayList<Method>();
        // Walks the hierarchy the same way as getAllDeclaredFields, so the base class's own
        // methods are excluded.
        for (Class<?> c = type; c != null && !c.equals(ModelObject.class); c = c.getSuperclass())
        {
            methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        }
        return methods;
    }

    public void setAuditFields()
    {
        // Nothing happens unless the object is IAuditable and dirty. A missing current username
        // throws IllegalStateException before any field is touched.
        if (this instanceof IAuditable && isDirty())
        {
            if (ApplicationService.getCurrentUsername() == null)
                throw new IllegalStateException("ModelService.getCurrentUser not set!");
            IAuditable iAudit = (IAuditable) this;
            // On a new object, an empty create field is always filled. A preset one is overwritten
            // unless ALLOW_SET_AUDIT_FIELDS is true. For example, with the flag false a preset
            // createDate is replaced by the current time; with the flag true it is kept.
            if (isNew())
            {
                //set create date if not already set not null check takes place when saved.
                if (iAudit.getCreateDate() == null)
                {
                    iAudit.setCreateDate(new Date());
                }
                else if (!ALLOW_SET_AUDIT_FIELDS)
                {
                    iAudit.setCreateDate(new Date());
                }
                // set create user
                if (iAudit.getCreateUser() == null)
                {
                    iAudit.setCreateUser(ApplicationService.getCurrentUsername());
                }
                else if (!ALLOW_SET_AUDIT_FIELDS)
                {
                    iAudit.setCreateUser(ApplicationService.getCurrentUsername());
                }
            }
            // The update fields follow the same fill-or-overwrite rule on every dirty save,
            // whether the object is new or not.
            if (iAudit.getUpdateDate() == null)
            {
                iAudit.setUpdateDate(new Date());
            }
            else if (!ALLOW_SET_AUDIT_FIELDS)
            {
                iAudit.setUpdateDate(new Date());
            }
            if (iAudit.getUpdateUser() == null)
            {
                iAudit.setUpdateUser(ApplicationService.getCurrentUsername());
            }
            else if (!ALLOW_SET_AUDIT_FIELDS)
            {
                iAudit.setUpdateUser(ApplicationService.getCurrentUsername());
            }
            if (this instanceof IAuditableWithIp)
            {
                String userHostNameOrIp = ApplicationService.Current().getUserHostNameOrIp();
                // A blank host name or IP makes Validate throw IllegalArgumentException, after the
                // date and user fields have already been set.
                Validate.isTrue(StringUtils.isNotBlank(userHostNameOrIp), "User Hostname/IP address not set in application service");
                IAuditableWithIp iaudIp = (IAuditableWithIp) this;
                if (isNew())
                {
                    if (iaudIp.getCreateIp() == null)
                    {
                        iaudIp.setCreateIp(userHostNameOrIp);
                    }
                    else if (!ALLOW_SET_AUDIT_FIELDS)
                    {
                        iaudIp.setCreateIp(userHostNameOrIp);
                    }
                }
                if (iaudIp.getUpdateIp() == null)
                {
                    iaudIp.setUpdateIp(userHostNameOrIp);
                }
                else if (!ALLOW_SET_AUDIT_FIELDS)
                {
                    iaudIp.setUpdateIp(userHostNameOrIp);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Identity is by id alone, so instances of different ModelObject subclasses with equal ids
        // compare equal.
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof ModelObject))
        {
            return false;
        }
        return getId().equals(((ModelObject) obj).getId());
    }

    @Override
    public int hashCode()
    {
        // When the id is null, a temporary negative id from ModelObjectKeyGen is assigned first.
        // Putting a new object into a hash-based collection therefore gives it an id; the first
        // such call yields -1.
        if (getId() == null)
        {
            setId(ModelObjectKeyGen.nextId());
        }
        return getId().hashCode();
    }

    public String toString()
    {
        // Writes one "name:value" line per MOColumn field, reading each value with getAttribute by
        // column name.
        StringBuilder r = new StringBuilder();
        for (String currFldName : fieldList())
        {
            r.append(currFldName);
            r.append(":");
            r.append(getAttribute(currFldName));
            r.append("\n");
        }
        return r.toString();
    }

    public void setLoading(boolean b)
    {
        this.loading = b;
    }

    public final boolean isLoading()
    {
        return loading;
    }

    public ModelObject copy()
    {
        // Returns null unless overridden; ModelObjectList.copy calls this method for each element.
        return null;    // override me
    }

    /**
     * Adds the "set" prefix unless the name already has it, without changing case, so "Name"
     * becomes "setName". Only a public method with a single String parameter is found. If none
     * exists, a warning is logged and nothing is set. A failing call is rethrown as
     * IllegalStateException.
     */
    public void setReflectedFieldValue(String currFldName, Object value)
    {
        Method methodRef = null;
        String methodName = currFldName;
        if (!methodName.startsWith(SET))
        {
            methodName = SET + methodName;
        }
        try
        {
            methodRef = this.getClass().getMethod(methodName, String.class);
        }
        catch (NoSuchMethodException e)
        {
            logger.log(Level.WARNING, MessageFormat.format(REFLECTED_FIELD_VALUE_WARNING, methodName, this.getClass().getName()), e);
        }
        if (methodRef != null)
        {
            try
            {
                methodRef.invoke(this, value);
            }
            catch (Exception ex)
            {
                throw new IllegalStateException("Error calling method", ex);
            }
        }

    }

    /**
     * Builds the getter name the same way with "get" and looks for a public no-argument method.
     * When that method is missing, it logs a warning and returns null.
     */
    public Object getReflectedFieldValue(String currFldName)
    {
        Method methodRef = null;
        Object val = null;
        String methodName = currFldName;
        if (!methodName.startsWith(GET))
        {
            methodName = GET + methodName;
        }
        try
        {
            methodRef = this.getClass().getMethod(methodName);
        }
        catch (NoSuchMethodException e)
        {
            logger.log(Level.WARNING, MessageFormat.format(REFLECTED_FIELD_VALUE_WARNING, methodName, this.getClass().getName()), e);
        }
        if (methodRef != null)
        {
            try
            {
                val = methodRef.invoke(this);
            }
            catch (Exception ex)
            {
                throw new IllegalStateException("Error calling method ", ex);
            }
        }
        return val;
    }

    public List<IModelObjectValidator> getValidators()
    {
        // Returns null when no ApplicationService is current, and validate and validateDelete
        // treat that as having no validators.
        if (ApplicationService.Current() == null)
        {
            return null;
        }
        return ApplicationService.Current().getModelObjectValidators(this.getClass());
    }

    public final void registerValidator(Class<? extends IModelObjectValidator> valClass)
    {
        // Registration is keyed by the runtime class, so it applies to every instance of that
        // class, not just this one.
        ApplicationService.Current().registerValidator(this.getClass(), valClass);
    }

    public final void registerValidator(IModelObjectValidator valInstance)
    {
        ApplicationService.Current().registerValidator(this.getClass(), valInstance);
    }

    public final void registerValidatorByName(String className)
    {
        try
        {
            // A failure to load the class, or a missing ApplicationService, is logged at SEVERE
            // and rethrown wrapped in a RuntimeException.
            Class<? extends IModelObjectValidator> valClass = (Class<? extends IModelObjectValidator>) Class.forName(className);
            Validate.notNull(ApplicationService.Current(), "Error: ApplicationService.Current() not set!");
            ApplicationService.Current().registerValidator(this.getClass(), valClass);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error in registerValidator", ex);
            throw new RuntimeException(ex);

        }

    }

    @Override
    public ModelObject clone() throws CloneNotSupportedException
    {
        // Object.clone copies fields shallowly, so the clone shares the change map and the parent
        // and child maps with the original.
        return (ModelObject) super.clone();
    }

    public ModelObject createRelatedModelObject(String relationName)
    {
        // Returns null unless a subclass maps relation names to new objects.
        return null;//override with switch
    }

    public Class<? extends ModelObject> getRelatedModelObjectDataType(String relationName)
    {
        // Returns null unless a subclass maps relation names to classes.
        return null;//override with switch
    }

    public final void deleteRelatedModelObject(String relationName, Object pk)
    {

        // Only a child list is affected: the matching element is removed and recorded in the
        // list's deleted items. A single-object child or an unknown name does nothing.
        Object childAssociation = getChildren().get(relationName);
        if (childAssociation instanceof ModelObjectList)
        {
            ModelObjectList mol = (ModelObjectList) getChildren().get(relationName);
            mol.removeModelObjectById(pk);
        }
    }
}
