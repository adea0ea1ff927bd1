// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: plain host stand-in.
package net.minecraft.world.level.levelgen.structure.templatesystem;

// No templates in the stand-in host: the stand-in structures are single boxes.
public class StructureTemplateManager {
}
