/*
 * Mutable holder pairing an item with the value mapped from it, both kept as public fields.
 */
package com.norlebex.drive.lib;

@SuppressWarnings( { "CanBeFinal", "WeakerAccess" } )
public class PairFlatMap<ITEM, MAPPED>
{
    public MAPPED mappedItem;
    public ITEM item;

    public PairFlatMap( final ITEM item, final MAPPED mappedItem )
    {
        this.mappedItem = mappedItem;
        this.item = item;
    }
}
