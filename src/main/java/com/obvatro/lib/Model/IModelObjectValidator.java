package com.obvatro.lib.Model;

/**
 * Checks a model object before it is saved or deleted; a failed check throws.
 */
public interface IModelObjectValidator {

    public enum enumValidateOperation {
        SAVE, DELETE
    }

    public void validate(ModelObject mo, enumValidateOperation operation);
}
