/*
 * Registers the flow wand item in the dynamicwaters namespace through a deferred register, which
 * creates the item only when registration runs.
 */
package com.TellaLio.dynamicwaters.registry;

import com.TellaLio.dynamicwaters.item.FlowWandItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {


    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "dynamicwaters");

    public static final DeferredHolder<Item, Item> FLOW_WAND =
            ITEMS.register(
                    "flow_wand",
                    () -> new FlowWandItem(
                            new Item.Properties()

                                    .stacksTo(1)
                    )
            );
}
