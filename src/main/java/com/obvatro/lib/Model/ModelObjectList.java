/*
 * An ArrayList of model objects that remembers removed elements in deletedItems, so the list
 * counts as dirty after any removal or when any element is dirty. Lookups by id compare
 * String.valueOf of the ids, so a Long 7 and an Integer 7 match.
 */
package com.obvatro.lib.Model;

import com.obvatro.lib.ReflectiveListComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * an array of model objects.
 * @param <E> object type
 */
public class ModelObjectList<E extends ModelObject>
    extends ArrayList<E>
    implements Serializable, IModelObject
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds elements removed through remove, removeModelObjectByIndex, removeModelObjectById or
     * clear, until undelete takes one back.
     */
    private ArrayList deletedItems = new ArrayList();


    public ModelObjectList copy()
    {
        // Each element and each deleted item is copied with its own copy(), so a subclass that
        // does not override copy contributes null entries.
        ModelObjectList ret = new ModelObjectList();
        for (E m : this)
        {
            ret.add(m.copy());
        }
        for (Object deletedItem : deletedItems)
        {
            ModelObject m = (ModelObject) deletedItem;
            ret.deletedItems.add(m.copy());
        }
        return ret;
    }

    public void add(int index, E element)
    {
        super.add(index, element);
    }

    public boolean add(E o)
    {
        return super.add(o);
    }

    public boolean contains(E elem)
    {
        return super.contains(elem);
    }

    public boolean remove(E o)
    {
        // The argument is recorded as deleted before it is removed, even when it was not in the
        // list.
        deletedItems.add(o);
        return super.remove(o);
    }

    public E set(int index, E element)
    {
        return super.set(index, element);
    }

    @Deprecated
    public E getMo(int index)
    {
        return super.get(index);
    }
    
    public ModelObject getModelObjectByIndex(int index)
    {
        return super.get(index);
    }

    @Deprecated
    public E getMo(Number Id)
    {
        return getModelObjectById(Id);
    }

    public E getModelObjectById(Object Id)
    {
        // A null Id returns null, and elements whose id is null are skipped. Ids match when their
        // string forms are equal.
        if (Id != null)
        {
            for (E thiso : this)
            {
                if (thiso.getId() != null)
                {
                    if (String.valueOf(thiso.getId()).equals(String.valueOf(Id)))
                    {
                        return thiso;
                    }
                }
            }
        }
        return null;
    }

    public E removeModelObjectByIndex(int index)
    {
        // The element is recorded as deleted before it is removed from the list.
        deletedItems.add(this.get(index));
        return super.remove(index);
    }

    public E removeModelObjectById(Object Id)
    {
        for (int j = 0; j < this.size(); j++)
        {
            // String.valueOf turns a null id into "null", so a null Id matches the first element
            // whose id is null. Only the first match is removed.
            String sid = String.valueOf(this.get(j).getId());
            if (sid.equals(String.valueOf(Id)))
            {
                return this.removeModelObjectByIndex(j);
            }
        }
        return null;

    }

    public void addOrReplaceMo(E newMo)
    {
        if (newMo != null)
        {
            String sId = String.valueOf(newMo.getId());
            for (int j = 0; j < this.size(); j++)
            {
                // Uses super.remove, so the replaced element is not recorded as deleted. A null
                // newMo skips the search but is still appended.
                if (String.valueOf(this.getModelObjectByIndex(j).getId()).equals(sId))
                {
                    super.remove(j);
                    break;
                }
            }
        }
        add(newMo);
    }

    public void undelete(E mo)
    {
        // Drops the first deleted entry with a matching id string, then adds the object or
        // replaces an element that has the same id.
        String id = String.valueOf(mo.getId());
        for (int j = 0; j < deletedItems.size(); j++)
        {
            ModelObject modelObject = (ModelObject) deletedItems.get(j);
            if (String.valueOf(modelObject.getId()).equals(id))
            {
                deletedItems.remove(j);
                break;
            }
        }
        addOrReplaceMo(mo);
    }

    @Deprecated
    public E removeMo(ModelObject mo)
    {
        return this.removeModelObject(mo);
    }

    public E removeModelObject(ModelObject mo)
    {
        return this.removeModelObjectById(mo.getId());
    }


    final protected void broadcastIdChangeToList(ModelObject parent)
    {

        for (E mo : this)
        {
            mo.parentIdChanged(parent);
        }
    }

    public int deletedSize()
    {
        return deletedItems != null ? deletedItems.size() : 0;
    }

    final protected void validateObjects()
    {
        for (E moInner : this)
        {
            moInner.validate();

        }
    }

    void setDeletedItems(ArrayList deletedItems)
    {
        this.deletedItems = deletedItems;
    }

    public ArrayList getDeletedItems()
    {
        return deletedItems;
    }

    public boolean isDirty()
    {
        // Pending deletions alone make the list dirty, even when every remaining element is clean.
        if (deletedItems.size() > 0)
        {
            return true;
        }
        for (E mo : this)
        {
            if (mo.isDirty())
            {
                return true;
            }
        }

        return false;
    }

    public String toString()
    {
        StringBuilder r = new StringBuilder();
        for (E aThi : this)
        {
            r.append(aThi.toString());
        }
        return r.toString();

    }

    /**
     * sorts the ModelObjectList using a ReflectiveListComparator
     * @param fieldname the fieldname to sort on as a String (use the field element of the MOColumn annotation)
     * @param asc true for ascending, false for descending sort
     */
    public void sortOnField(String fieldname, boolean asc)
    {
        ReflectiveListComparator rf = new ReflectiveListComparator(fieldname, asc);
        // The comparator reads the named field reflectively, so the name must be one that the
        // comparator can resolve on the elements.
        Collections.sort(this, rf);
    }

   @Override
    public void clear()
    {
        while(this.size() >0)
        {
            // Removing one element at a time through removeModelObject records each one as
            // deleted, which plain ArrayList.clear would not do.
            this.removeModelObject(this.get(0));
        }
        super.clear();
    }
}
