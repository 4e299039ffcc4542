/*
 * Hands out temporary negative ids under a class-wide lock, from -1 down to -1000000 and then
 * wrapping back to -1.
 */
package com.obvatro.lib.Model;

public final class ModelObjectKeyGen
{
    private static long nextId = 0;

    private ModelObjectKeyGen()
    {
    }

    public static synchronized Long nextId()
    {
        if (nextId < -999999)
        {
            nextId = 0;
        }
        nextId--;
        return nextId;
    }
}
