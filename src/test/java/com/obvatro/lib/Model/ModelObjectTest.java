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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModelObjectTest {

    public static class NoOpValidator implements IModelObjectValidator {
        public void validate(ModelObject mo, enumValidateOperation operation) {
        }
    }

    public static class OtherValidator extends NoOpValidator {
    }

    @ModelValidator(validatorClass = NoOpValidator.class)
    @ModelValidators(validators = { @ModelValidator(validatorClass = OtherValidator.class) })
    public static class Annotated extends TestModelBase {
        @MOColumn(fieldName = "Code", fieldType = String.class)
        private String code;

        @LoaderSetterMethod
        public void setLoaded() {
        }
    }

    public static class BadLoader extends TestModelBase {
        @LoaderSetterMethod
        public void loadAll() {
        }
    }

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

        item.setStale(true);
        assertFalse(item.isStale(), "a new object is never stale");
        item.setNew(false);
        assertTrue(item.isStale());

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
        parts.remove(part);
        assertTrue(item.isSelfOrRelatedDirty(), "a list with deleted items is dirty");
        parts.undelete(part);

        Item owner = new Item(3, "Owner");
        item.setOwner(owner);
        assertTrue(item.isSelfOrRelatedDirty());
    }

    @Test
    void idChangeReachesChildrenAndListElements() {
        final List<Object> seen = new ArrayList<Object>();
        Item parent = new Item(10, "Parent");
        ModelObjectList<Item> parts = new ModelObjectList<Item>();
        parts.add(new Item() {
            @Override
            public void parentIdChanged(ModelObject parentMo) {
                seen.add(parentMo.getId());
            }
        });
        parent.setParts(parts);

        parent.broadcastIdChange();

        assertEquals(Arrays.<Object>asList(10L), seen);
    }

    @Test
    void metadataComesFromAnnotations() {
        assertEquals("Id", ModelObject.getKeyFieldName(Item.class));
        assertEquals("item", ModelObject.getManagedTable(Item.class));
        assertEquals("", ModelObject.getManagedTable(Annotated.class));
        List<String> columns = new ArrayList<String>();
        for (MOColumn col : ModelObject.classColumnList(Item.class)) {
            columns.add(col.fieldName());
        }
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
        assertNull(item.getReflectedFieldValue("Missing"));
        assertThrows(IllegalStateException.class, () -> item.setReflectedFieldValue("Name", 5));

        Item other = new Item();
        item.hashCode();
        other.hashCode();
        assertTrue((Long) item.getId() < 0);
        assertTrue((Long) other.getId() < 0);
        assertNotEquals(item.getId(), other.getId());
    }

    @Test
    void auditFieldsFillNullsAndKeepGivenValuesWhenAllowed() {
        Item item = new Item(1, "Audited");
        assertThrows(IllegalStateException.class, item::setAuditFields, "needs a current user");

        ApplicationService.newCurrent("jsmith");
        item.setCreateUser("legacy");
        item.setAuditFields();
        // nufModel.properties of the tests sets allowSetAuditFields=true
        assertEquals("legacy", item.getCreateUser());
        assertEquals("jsmith", item.getUpdateUser());
        assertNotNull(item.getCreateDate());
        assertNotNull(item.getUpdateDate());

        Item clean = new Item();
        clean.setAuditFields();
        assertNull(clean.getUpdateUser(), "only dirty objects are audited");
    }

    @Test
    void auditFieldsWithIpNeedTheClientHost() {
        Visit visit = new Visit();
        visit.setName("Visit");
        ApplicationService service = ApplicationService.newCurrent("jsmith");
        assertThrows(IllegalArgumentException.class, visit::setAuditFields);

        service.setUserHostNameOrIp("client-host");
        visit.setAuditFields();
        assertEquals("client-host", visit.getCreateIp());
        assertEquals("client-host", visit.getUpdateIp());
        Date created = visit.getCreateDate();
        assertNotNull(created);
    }
}
