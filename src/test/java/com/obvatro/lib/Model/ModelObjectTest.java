/*
 * Checks ModelObject state tracking, relations, annotation metadata, reflective field access,
 * temporary keys and audit fields, using the Item test model and small nested classes. Audit tests
 * make a service current to supply the user, so each test releases it afterwards, and the case
 * with the audit setting off runs in a separate class loader.
 */
package com.obvatro.lib.Model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.Model.annotations.LoaderSetterMethod;
import com.obvatro.lib.Model.annotations.MOColumn;
import com.obvatro.lib.Model.annotations.ModelValidator;
import com.obvatro.lib.Model.annotations.ModelValidators;
import com.obvatro.lib.testmodel.Item;
import com.obvatro.lib.testmodel.TestModelBase;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModelObjectTest {

    /**
     * Does nothing; it and its subclass exist only to be named in validator annotations.
     */
    public static class NoOpValidator implements IModelObjectValidator {
        public void validate(ModelObject mo, enumValidateOperation operation) {
        }
    }

    public static class OtherValidator extends NoOpValidator {
    }

    /**
     * getModelValidators is expected to list the single validator annotation before those given in
     * the list.
     */
    @ModelValidator(validatorClass = NoOpValidator.class)
    @ModelValidators(validators = { @ModelValidator(validatorClass = OtherValidator.class) })
    public static class Annotated extends TestModelBase {
        @MOColumn(fieldName = "Code", fieldType = String.class)
        private String code;

        // Accepted by classSetterMethods, unlike the loader method of BadLoader.
        @LoaderSetterMethod
        public void setLoaded() {
        }
    }

    /**
     * classSetterMethods is expected to reject this class with an IllegalArgumentException.
     */
    public static class BadLoader extends TestModelBase {
        @LoaderSetterMethod
        public void loadAll() {
        }
    }

    /**
     * An Item that also records client hosts, so that setAuditFields has IP fields to fill.
     */
    public static class Visit extends Item implements IAuditableWithIp {
        private String createIp;
        private String updateIp;

        public String getCreateIp() { return createIp; }
        public void setCreateIp(String createIp) { this.createIp = createIp; }
        public String getUpdateIp() { return updateIp; }
        public void setUpdateIp(String updateIp) { this.updateIp = updateIp; }
    }

    @AfterEach
    void release() {
        ApplicationService.release();
    }

    @Test
    void tracksNewDirtyStaleAndChangedFields() {
        Item item = new Item();
        assertTrue(item.isNew());
        assertFalse(item.isDirty());

        item.setName("First");
        assertTrue(item.isDirty());
        assertTrue(item.fieldValueChanged("Name"));
        assertFalse(item.fieldValueChanged("Qty"));

        // Staleness is ignored while the object is new and shows once setNew(false) is called.
        item.setStale(true);
        assertFalse(item.isStale(), "a new object is never stale");
        item.setNew(false);
        assertTrue(item.isStale());

        // Marking the object clean also clears its staleness and its record of changed fields.
        item.setDirty(false);
        assertFalse(item.isStale());
        assertFalse(item.fieldValueChanged("Name"));
    }

    @Test
    void relatedDirtyLooksAtChildrenAndParents() {
        Item item = new Item(1, "Order");
        item.setDirty(false);
        Item part = new Item(2, "Part");
        part.setDirty(false);
        ModelObjectList<Item> parts = new ModelObjectList<Item>();
        parts.add(part);
        item.setParts(parts);
        assertFalse(item.isSelfOrRelatedDirty());

        part.setQty(3);
        assertTrue(item.isSelfOrRelatedDirty());
        part.setDirty(false);
        // Removing the clean part moves it to the list's deleted items, and that alone makes the
        // parent count as related dirty.
        parts.remove(part);
        assertTrue(item.isSelfOrRelatedDirty(), "a list with deleted items is dirty");
        parts.undelete(part);

        // The owner comes from the constructor and is never marked clean, so as a related object
        // it makes the item related dirty.
        Item owner = new Item(3, "Owner");
        item.setOwner(owner);
        assertTrue(item.isSelfOrRelatedDirty());
    }

    @Test
    void idChangeReachesChildrenAndListElements() {
        final List<Object> seen = new ArrayList<Object>();
        Item parent = new Item(10, "Parent");
        ModelObjectList<Item> parts = new ModelObjectList<Item>();
        // An anonymous Item that only records the parent id it is told about.
        parts.add(new Item() {
            @Override
            public void parentIdChanged(ModelObject parentMo) {
                seen.add(parentMo.getId());
            }
        });
        parent.setParts(parts);

        parent.broadcastIdChange();

        // The parent's id reaches the list element as a Long.
        assertEquals(Arrays.<Object>asList(10L), seen);
    }

    @Test
    void metadataComesFromAnnotations() {
        assertEquals("Id", ModelObject.getKeyFieldName(Item.class));
        assertEquals("item", ModelObject.getManagedTable(Item.class));
        // Annotated declares no table of its own and gets an empty string.
        assertEquals("", ModelObject.getManagedTable(Annotated.class));
        List<String> columns = new ArrayList<String>();
        for (MOColumn col : ModelObject.classColumnList(Item.class)) {
            columns.add(col.fieldName());
        }
        // Columns are expected in this order, and fieldList gives the same names.
        assertEquals(Arrays.asList("Name", "Qty", "Id"), columns);
        assertEquals(Arrays.asList("Name", "Qty", "Id"), Arrays.asList(new Item().fieldList()));
        assertEquals(Arrays.asList(NoOpValidator.class, OtherValidator.class), ModelObject.getModelValidators(Annotated.class));
        assertEquals(Arrays.asList("setLoaded"), ModelObject.classSetterMethods(Annotated.class));
        assertThrows(IllegalArgumentException.class, () -> ModelObject.classSetterMethods(BadLoader.class));
    }

    @Test
    void reflectedValuesAndTemporaryKeys() {
        Item item = new Item();
        item.setReflectedFieldValue("Name", "Reflected");
        assertEquals("Reflected", item.getName());
        assertEquals("Reflected", item.getReflectedFieldValue("Name"));
        // An unknown field reads as null rather than throwing, while setting a value of the wrong
        // type throws IllegalStateException.
        assertNull(item.getReflectedFieldValue("Missing"));
        assertThrows(IllegalStateException.class, () -> item.setReflectedFieldValue("Name", 5));

        Item other = new Item();
        // hashCode is called before the ids are read, after which each new object is expected to
        // hold its own negative id.
        item.hashCode();
        other.hashCode();
        assertTrue((Long) item.getId() < 0);
        assertTrue((Long) other.getId() < 0);
        assertNotEquals(item.getId(), other.getId());
    }

    @Test
    void auditFieldsFillNullsAndKeepGivenValuesWhenAllowed() {
        Item item = new Item(1, "Audited");
        // Without a current service there is no user to record, so setAuditFields throws.
        assertThrows(IllegalStateException.class, item::setAuditFields, "needs a current user");

        ApplicationService.newCurrent("jsmith");
        item.setCreateUser("legacy");
        // The item is dirty from its constructor, so it is audited: the null fields are filled and
        // the given create user is kept.
        item.setAuditFields();
        // nufModel.properties of the tests sets allowSetAuditFields=true
        assertEquals("legacy", item.getCreateUser());
        assertEquals("jsmith", item.getUpdateUser());
        assertNotNull(item.getCreateDate());
        assertNotNull(item.getUpdateDate());

        // Built with no arguments and never changed, this item is not dirty.
        Item clean = new Item();
        clean.setAuditFields();
        assertNull(clean.getUpdateUser(), "only dirty objects are audited");
    }

    @Test
    void auditFieldsAreOverwrittenWhenNotAllowed() throws Exception {
        // ALLOW_SET_AUDIT_FIELDS is read once, so the library is loaded afresh with the setting off
        List<URL> classpath = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.add(new File(entry).toURI().toURL());
        }
        // The parent is the system loader's parent, which does not see the classpath, so the
        // library and test classes load here again with their own static state.
        try (URLClassLoader fresh = new URLClassLoader(classpath.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent())) {
            Class<?> service = fresh.loadClass(ApplicationService.class.getName());
            // The property is set before anything else in the fresh copy reads it.
            service.getMethod("setNufProperty", String.class, String.class).invoke(null, "allowSetAuditFields", "false");
            service.getMethod("newCurrent", String.class).invoke(null, "jsmith");
            // Classes from the fresh loader differ from the test's own, so they can only be used
            // through reflection.
            Class<?> itemClass = fresh.loadClass(Item.class.getName());
            Object item = itemClass.getConstructor(long.class, String.class).newInstance(1L, "Audited");
            itemClass.getMethod("setCreateUser", String.class).invoke(item, "legacy");
            itemClass.getMethod("setAuditFields").invoke(item);
            assertEquals("jsmith", itemClass.getMethod("getCreateUser").invoke(item));
            // Releases the fresh copy's current service, which the AfterEach release of the test's
            // own copy does not reach.
            service.getMethod("release").invoke(null);
        }
    }

    @Test
    void auditFieldsWithIpNeedTheClientHost() {
        Visit visit = new Visit();
        visit.setName("Visit");
        ApplicationService service = ApplicationService.newCurrent("jsmith");
        // An IP-auditing object is rejected with an IllegalArgumentException while the service has
        // no client host.
        assertThrows(IllegalArgumentException.class, visit::setAuditFields);

        service.setUserHostNameOrIp("client-host");
        visit.setAuditFields();
        // The same client host goes into both the create IP and the update IP.
        assertEquals("client-host", visit.getCreateIp());
        assertEquals("client-host", visit.getUpdateIp());
        assertNotNull(visit.getCreateDate());
    }
}
