/*
 * Integration tests of DBMapper against the MySQL test database, run through the Item and Tag
 * mappers. They cover save, find, paging, deletion and list saves, duplicate and validation
 * failures, save handler callbacks and stale object detection. They also cover mapper lookup
 * through ApplicationService, transactions, and SQL read from a properties file. setUp recreates
 * the item and tag tables, clears the recorded save handler events, and makes a new current
 * service for a fixed user on the MySQL connection, which supplies the audit user fields. release
 * drops that service after each test, so validators, checks and transactions do not leak.
 */
package com.obvatro.lib.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.IModelObjectValidator;
import com.obvatro.lib.Model.MODuplicateRecordException;
import com.obvatro.lib.Model.MOTranslatedValidationException;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.ModelObjectList;
import com.obvatro.lib.testmodel.Item;
import com.obvatro.lib.testmodel.ItemFileMapper;
import com.obvatro.lib.testmodel.ItemMapper;
import com.obvatro.lib.testmodel.RecordingSaveHandler;
import com.obvatro.lib.testmodel.Tag;
import com.obvatro.lib.testmodel.TagDBMapper;
import com.obvatro.lib.testmodel.TestDb;
import com.obvatro.lib.testmodel.TestModelBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBMapperTest {

    /**
     * The current service from setUp; tests use it to register validators, turn on stale checks
     * and run transactions.
     */
    private ApplicationService service;

    @BeforeEach
    void setUp() throws Exception {
        TestDb.createItemTable();
        TestDb.execute(TestDb.MYSQL_URL, "drop table if exists tag",
                "create table tag (id bigint auto_increment primary key, label varchar(50))");
        RecordingSaveHandler.EVENTS.clear();
        service = ApplicationService.newCurrent(TestDb.mysql(), "jsmith");
    }

    @AfterEach
    void release() {
        ApplicationService.release();
    }

    /**
     * Maps each result to its name or label, keeping the order, so assertions compare plain
     * strings.
     */
    private static List<String> names(List<?> items) {
        List<String> ret = new ArrayList<String>();
        for (Object item : items) {
            ret.add(item instanceof Item ? ((Item) item).getName() : ((Tag) item).getLabel());
        }
        return ret;
    }

    private static Item item(long id, String name, int qty) {
        Item item = new Item(id, name);
        item.setQty(qty);
        return item;
    }

    @Test
    void savesFindsPagesAndDeletes() throws Exception {
        ItemMapper mapper = new ItemMapper();
        Item apple = item(1, "Apple", 3);
        // After a save the object is neither new nor dirty.
        mapper.save(apple);
        assertFalse(apple.isNew());
        assertFalse(apple.isDirty());
        mapper.save(item(2, "Banana", 5));
        mapper.save(item(3, "Cherry", 7));

        Item found = (Item) mapper.find(1L);
        assertEquals("Apple", found.getName());
        // Both audit users come from the user of the current service created in setUp.
        assertEquals("jsmith", found.getCreateUser());
        assertEquals("jsmith", found.getUpdateUser());
        found.setQty(30);
        mapper.save(found);
        assertEquals(30, ((Item) mapper.find(1L)).getQty());

        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), names(mapper.findAll()));
        // findWhere takes a condition with or without a leading WHERE and binds the trailing
        // arguments; Apple (qty 30) and Cherry (qty 7) pass qty > 6.
        assertEquals(Arrays.asList("Apple", "Cherry"), names(mapper.findWhere("qty > ?", 6)));
        assertEquals(Arrays.asList("Banana"), names(mapper.findWhere("WHERE name like ?", "B%")));
        assertEquals(3L, mapper.findOne("name=?", "Cherry").getId());
        assertNull(mapper.findOne("name=?", "Durian"));
        // Page 2 with a page size of 2 over three rows leaves only Cherry.
        assertEquals(Arrays.asList("Cherry"), names(mapper.findPagedResults(2, 2)));
        // Page 1 of up to 5 rows, filtered to names other than Apple and ordered by name.
        assertEquals(Arrays.asList("Banana", "Cherry"),
                names(mapper.findPagedResults(1, 5, null, "name <> ?", "name", "Apple")));
        // Pages count from 1, so page 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> mapper.findPagedResults(0, 5));

        mapper.delete(found);
        assertNull(mapper.find(1L));
    }

    @Test
    void savingAListAppliesItsDeletedItems() throws Exception {
        ItemMapper mapper = new ItemMapper();
        mapper.save(item(1, "Apple", 1));
        mapper.save(item(2, "Banana", 2));
        ModelObjectList list = mapper.findAll();
        // Removing by id marks Apple for deletion; saveModelObjectList then deletes it, stores
        // Banana's rename and inserts Cherry in a single call.
        list.removeModelObjectById(1L);
        ((Item) list.getModelObjectById(2L)).setName("Blueberry");
        list.add(item(3, "Cherry", 3));

        mapper.saveModelObjectList(list);

        assertEquals(Arrays.asList("Blueberry", "Cherry"), names(mapper.findAll()));
    }

    @Test
    void duplicatesAndFailedValidationWriteNothing() throws Exception {
        ItemMapper mapper = new ItemMapper();
        mapper.save(item(1, "Apple", 1));
        // A second item named Apple is reported as a duplicate record, and id 2 is not written.
        assertThrows(MODuplicateRecordException.class, () -> mapper.save(item(2, "Apple", 2)));
        assertNull(mapper.find(2L));

        // Registered on the service for Item, so each save through a mapper runs it, and the
        // failing save below writes nothing.
        service.registerValidator(Item.class, (ModelObject mo, IModelObjectValidator.enumValidateOperation op) -> {
            if (((Item) mo).getQty() < 0) {
                throw new MOTranslatedValidationException("qty_negative");
            }
        });
        MOTranslatedValidationException ex = assertThrows(MOTranslatedValidationException.class,
                () -> mapper.save(item(3, "Cherry", -1)));
        assertEquals("qty_negative", ex.getMessage());
        // The validation failure stops the insert, leaving only Apple in the table.
        assertNull(mapper.find(3L));
        assertEquals(1, mapper.findAll().size());
    }

    @Test
    void saveHandlersAreCalledAroundSaveAndDelete() throws Exception {
        ItemMapper mapper = new ItemMapper();
        Item apple = item(1, "Apple", 1);
        mapper.save(apple);
        mapper.delete(apple);

        // For each of the four events, the properties-configured handler runs before the annotated
        // one, matching the registry order.
        assertEquals(Arrays.asList("properties:beforeSave:1", "annotation:beforeSave:1",
                "properties:afterSave:1", "annotation:afterSave:1",
                "properties:beforeDelete:1", "annotation:beforeDelete:1",
                "properties:afterDelete:1", "annotation:afterDelete:1"), RecordingSaveHandler.EVENTS);
    }

    @Test
    void rowChangedByOthersAfterTheLoadIsStale() throws Exception {
        ItemMapper mapper = new ItemMapper();
        mapper.save(item(1, "Apple", 1));
        // With the check on, a save compares the row's update date with the one held by the loaded
        // object.
        service.setCheckLastUpdateDate(true);
        Item loaded = (Item) mapper.find(1L);
        // The sleep makes the external update write a later time, and now(3) keeps millisecond
        // precision.
        Thread.sleep(5);
        DBUtils.executeSQL(service.getConn(), "update item set update_date = now(3) where id = ?", 1);

        loaded.setQty(2);
        IllegalStateException ex = assertThrows(IllegalStateException.class, () -> mapper.save(loaded));
        // The save is refused with a NUF002 message naming the class and the id.
        assertTrue(ex.getMessage().startsWith("NUF002:Stale Object \"Item\" detected with id \"1\""), ex.getMessage());

        // Reloading picks up the new update date, so this save succeeds.
        Item reloaded = (Item) mapper.find(1L);
        reloaded.setQty(3);
        mapper.save(reloaded);
        assertEquals(3, ((Item) mapper.find(1L)).getQty());

        // an object saved by this mapper is not stale against its own write
        Item banana = item(2, "Banana", 1);
        mapper.save(banana);
        banana.setQty(2);
        mapper.save(banana);
        assertEquals(2, ((Item) mapper.find(2L)).getQty());
    }

    @Test
    void applicationServiceFindsTheMapperByAnnotationOrName() throws Exception {
        // saveModelObject, getModelObjectById and deleteModelObject pick the mapper for the
        // object's class on their own.
        service.saveModelObject(item(7, "Via service", 1));
        Item found = (Item) service.getModelObjectById(Item.class, 7L);
        assertEquals("Via service", found.getName());
        service.deleteModelObject(found);
        assertNull(service.getModelObjectById(Item.class, 7L));

        Tag tag = new Tag("by name");
        service.saveModelObject(tag);
        assertEquals("by name", ((Tag) service.getModelObjectById(Tag.class, tag.getId())).getLabel());
        // TestModelBase has no mapper, so the lookup throws ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> ApplicationService.getModelObjectMapper(TestModelBase.class));
    }

    @Test
    void callerTransactionsWrapMapperSaves() throws Exception {
        ItemMapper mapper = new ItemMapper();
        mapper.save(item(1, "Apple", 1));
        assertThrows(MODuplicateRecordException.class, () -> mapper.save(item(2, "Apple", 2)));

        // The static begin and rollback cover saves by this mapper and by a new mapper alike, so
        // both Cherry and Durian are undone.
        ApplicationService.beginTrans();
        mapper.save(item(3, "Cherry", 3));
        new ItemMapper().save(item(4, "Durian", 4));
        ApplicationService.rollbackTrans();
        assertEquals(Arrays.asList("Apple"), names(mapper.findAll()));

        // The instance methods do the same on the service object, and after the commit Elderberry
        // stays.
        service.beginTransInst();
        mapper.save(item(5, "Elderberry", 5));
        service.commitTransInst();
        assertEquals(Arrays.asList("Apple", "Elderberry"), names(mapper.findAll()));
    }

    @Test
    void mapperSqlFromAPropertiesResource() throws Exception {
        ItemFileMapper mapper = new ItemFileMapper();
        mapper.save(item(1, "From file", 1));
        Item found = (Item) mapper.find(1L);
        found.setName("Changed");
        mapper.save(found);
        assertEquals(Arrays.asList("Changed"), names(mapper.findAll()));
        mapper.delete(found);
        assertTrue(mapper.findAll().isEmpty());

        // getSQLStatement2 reads a named statement from a classpath properties file, and a missing
        // file throws IllegalStateException.
        assertEquals("delete from item where id=?", DBMapper.getSQLStatement2("sql/item.properties", "delete"));
        assertThrows(IllegalStateException.class, () -> DBMapper.getSQLStatement2("sql/missing.properties", "delete"));
    }

    @Test
    void mysqlMapperReadsGeneratedKeysAndPagesWithOffset() throws Exception {
        // The database assigns the tag ids, and after each save the Tag holds its generated key,
        // non-zero and distinct.
        TagDBMapper mapper = new TagDBMapper();
        Tag first = new Tag("first");
        Tag second = new Tag("second");
        mapper.save(first);
        mapper.save(second);
        assertNotEquals(0L, first.getId());
        assertNotEquals(first.getId(), second.getId());
        assertEquals("second", ((Tag) mapper.find(second.getId())).getLabel());

        mapper.save(new Tag("third"));
        mapper.save(new Tag("fourth"));
        // Page 2 of size 2 over four rows gives third and fourth; "%r%" matches first, third and
        // fourth, so page 2 of size 1 is third.
        assertEquals(Arrays.asList("third", "fourth"), names(mapper.findPagedResults(2, 2)));
        assertEquals(Arrays.asList("third"), names(mapper.findPagedResults(2, 1, "label like ?", "%r%")));
    }
}
