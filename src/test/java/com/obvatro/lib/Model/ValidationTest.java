/*
 * Tests that model object validators run on save and delete, however they are attached. They can
 * be registered on the object by class, by instance or by class name, declared through
 * annotations, or registered on the current ApplicationService for one exact class. Recording
 * validators append to the shared CALLS list, and setUp clears it and creates a fresh service
 * before each test, so every assertion sees only that test's calls, in order. NamesRequired shows
 * that a thrown translated exception carries its message key back to the caller.
 */
package com.obvatro.lib.Model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.Model.annotations.ModelValidator;
import com.obvatro.lib.Model.annotations.ModelValidators;
import com.obvatro.lib.testmodel.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ValidationTest {

    /**
     * Static and shared by every Recording instance, so setUp must clear it or entries from one
     * test would leak into the next.
     */
    static final List<String> CALLS = new ArrayList<String>();

    /** Records each call as "name:operation:id". */
    public static class Recording implements IModelObjectValidator {
        private final String name;

        /**
         * Class-based, name-based and annotation-based registrations all show up as "byClass" in
         * the expected lists, so they are created through this no-argument constructor.
         */
        public Recording() {
            this("byClass");
        }

        Recording(String name) {
            this.name = name;
        }

        /**
         * Entry format: name "instance", operation SAVE and id 1 give "instance:SAVE:1".
         */
        public void validate(ModelObject mo, enumValidateOperation operation) {
            CALLS.add(name + ":" + operation + ":" + mo.getId());
        }
    }

    public static class NamesRequired implements IModelObjectValidator {
        public void validate(ModelObject mo, enumValidateOperation operation) {
            // Only saves are checked, so validateDelete on an unnamed item passes; the cast
            // assumes this validator is only attached to Item types.
            if (operation == enumValidateOperation.SAVE && ((Item) mo).getName() == null) {
                throw new MOTranslatedValidationException("name_required");
            }
        }
    }

    /**
     * A subclass with no validators of its own, used to show that validators registered for Item
     * are not applied to it.
     */
    public static class Other extends Item {
    }

    /**
     * Both the single and the grouped annotation are used here; the expected list shows
     * code-registered validators running before annotated ones.
     */
    @ModelValidator(validatorClass = NamesRequired.class)
    @ModelValidators(validators = {@ModelValidator(validatorClass = Recording.class)})
    public static class Annotated extends Item {
    }

    @BeforeEach
    void setUp() {
        CALLS.clear();
        // A new current service per test, so validators registered on the service in one test are
        // gone in the next.
        ApplicationService.newCurrent("validator");
    }

    @AfterEach
    void release() {
        ApplicationService.release();
    }

    @Test
    void validatorsRegisteredEveryWayRunWithTheirOperation() {
        Item item = new Item(1, "One");
        item.registerValidator(Recording.class);
        item.registerValidator(new Recording("instance"));
        // The same class given by its name, so it also records as "byClass".
        item.registerValidatorByName(Recording.class.getName());

        item.validate();
        item.validateDelete();

        // Each operation runs the whole list in registration order: three SAVE entries, then three
        // DELETE entries.
        assertEquals(Arrays.asList("byClass:SAVE:1", "instance:SAVE:1", "byClass:SAVE:1",
                "byClass:DELETE:1", "instance:DELETE:1", "byClass:DELETE:1"), CALLS);
        // An unknown class name fails when it is registered, not later on validate.
        assertThrows(RuntimeException.class, () -> item.registerValidatorByName("no.such.Validator"));
    }

    @Test
    void validatorsBelongToTheExactClassAndTheCurrentService() {
        ApplicationService.Current().registerValidator(Item.class, new Recording("item"));
        // Registration is keyed on the exact class, so an Other instance triggers nothing.
        new Other().validate();
        assertTrue(CALLS.isEmpty());

        // After release there is no current service, and validate then runs no service validators
        // instead of failing.
        ApplicationService.release();
        new Item(2, "Two").validate();
        assertTrue(CALLS.isEmpty(), "no service, no validators");
    }

    @Test
    void childrenAndSingleParentsAreValidated() {
        ApplicationService.Current().registerValidator(Item.class, new Recording("item"));
        Item order = new Item(1, "Order");
        ModelObjectList<Item> parts = new ModelObjectList<Item>();
        parts.add(new Item(2, "Part"));
        order.setParts(parts);
        order.setOwner(new Item(3, "Owner"));

        // Children are reached through the parts list (id 2) and parents through the owner (id 3);
        // the order item (id 1) itself records nothing from either call.
        order.validateChildren();
        order.validateParents();

        assertEquals(Arrays.asList("item:SAVE:2", "item:SAVE:3"), CALLS);
    }

    @Test
    void annotatedValidatorsRunWithTheRegisteredOnes() {
        ApplicationService.Current().registerValidator(Annotated.class, new Recording("code"));
        Annotated item = new Annotated();
        item.setId(4);
        item.setName("Four");
        item.validate();
        item.validateDelete();
        assertEquals(Arrays.asList("code:SAVE:4", "byClass:SAVE:4", "code:DELETE:4", "byClass:DELETE:4"), CALLS);
        // A fresh Annotated has no name, so the annotated NamesRequired throws on SAVE.
        assertThrows(MOTranslatedValidationException.class, new Annotated()::validate);
    }

    @Test
    void failingValidatorThrowsTranslatedMessage() {
        ApplicationService.Current().registerValidator(Item.class, NamesRequired.class);
        Item item = new Item();
        // The exception message is the key given to its constructor.
        MOTranslatedValidationException ex = assertThrows(MOTranslatedValidationException.class, item::validate);
        assertEquals("name_required", ex.getMessage());
        // Delete passes because NamesRequired checks only SAVE; any throw here would fail the
        // test.
        item.validateDelete();
    }
}
