/*
 * Reaches an optional physics mod through reflection, so this code runs whether or not that mod is
 * installed. init and initPhysics each resolve their handles once, guarded by a flag set before
 * the lookup, and leave handles null when a lookup fails. getGlobalPos and getGlobalBlockPos map a
 * position inside a sub-level out to world coordinates. They return the input unchanged when the
 * mod, a handle or a containing sub-level is absent. tickPhysicsShips samples river flow at each
 * server sub-level's centre and applies a horizontal impulse that moves the sub-level's velocity
 * toward that flow.
 */
package com.TellaLio.dynamicwaters;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class SableCompat {
    private static boolean checked = false;
    private static Object helperInstance = null;
    private static Method getContainingEntityMethod = null;
    private static Method getContainingPosMethod = null;
    private static Method projectMethod = null;
    
    private static void init() {
        // The flag is set before probing, so a missing or failing mod is probed only once; later
        // calls use whatever handles were resolved by then.
        if (checked) return;
        checked = true;
        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Field helperField = sableClass.getField("HELPER");
            // HELPER is a public static field, hence the null receiver.
            helperInstance = helperField.get(null);
            
            if (helperInstance != null) {
                Class<?> helperClass = helperInstance.getClass();
                for (Method m : helperClass.getMethods()) {
                    // isAssignableFrom accepts a parameter typed as the given class or any
                    // supertype of it, so methods match by name, arity and compatible types; if
                    // several overloads match, the last one iterated is kept.
                    if (m.getName().equals("getContaining") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(net.minecraft.world.entity.Entity.class)) {
                        getContainingEntityMethod = m;
                    }
                    if (m.getName().equals("getContaining") && m.getParameterCount() == 2 && m.getParameterTypes()[0].isAssignableFrom(net.minecraft.world.level.Level.class) && m.getParameterTypes()[1].isAssignableFrom(net.minecraft.core.Position.class)) {
                        getContainingPosMethod = m;
                    }
                    if (m.getName().equals("projectOutOfSubLevel") && m.getParameterCount() == 2 && m.getParameterTypes()[0].isAssignableFrom(net.minecraft.world.level.Level.class) && m.getParameterTypes()[1].isAssignableFrom(net.minecraft.core.Position.class)) {
                        projectMethod = m;
                    }
                }
            }

        } catch (Throwable e) {
            // No Sable or incompatible version
        }
    }
    
    public static Vec3 getGlobalPos(Entity entity) {
        init();
        // The containing lookup only decides whether the entity is in a sub-level; its result is
        // not passed to the projection.
        if (helperInstance != null && getContainingEntityMethod != null && projectMethod != null) {
            try {
                Object subLevel = getContainingEntityMethod.invoke(helperInstance, entity);
                if (subLevel != null) {
                    return (Vec3) projectMethod.invoke(helperInstance, entity.level(), entity.position());
                }
            } catch (Throwable e) {}
        }
        // Reached when the entity is in no sub-level, a handle is missing, or a reflective call
        // throws.
        return entity.position();
    }
    
    public static BlockPos getGlobalBlockPos(BlockGetter level, BlockPos pos) {
        init();
        // Only a full Level is passed to the mod's methods; any other BlockGetter gets pos back
        // unchanged.
        if (helperInstance != null && getContainingPosMethod != null && projectMethod != null && level instanceof net.minecraft.world.level.Level l) {
            try {
                // Using the block's centre keeps the containment test and projection on a point
                // inside the block; BlockPos.containing floors the projected point back to a
                // block.
                Vec3 localPos = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                Object subLevel = getContainingPosMethod.invoke(helperInstance, l, localPos);
                if (subLevel != null) {
                    Vec3 globalPos = (Vec3) projectMethod.invoke(helperInstance, l, localPos);
                    return BlockPos.containing(globalPos.x, globalPos.y, globalPos.z);
                }
            } catch (Throwable e) {}
        }
        return pos;
    }
    
    private static Class<?> containerClass = null;
    private static Method getContainerMethod = null;
    private static Method getAllSubLevelsMethod = null;
    private static Class<?> serverSubLevelClass = null;
    private static Class<?> poseClass = null;
    private static Method logicalPoseMethod = null;
    private static Method positionMethod = null;
    private static Method orientationMethod = null;
    private static Class<?> massTrackerClass = null;
    private static Method getMassTrackerMethod = null;
    private static Method getMassMethod = null;
    private static Class<?> rigidBodyHandleClass = null;
    private static Method ofMethod = null;
    private static Method applyLinearImpulseMethod = null;
    private static java.lang.reflect.Field latestLinearVelocityField = null;
    private static boolean physicsChecked = false;

    private static void initPhysics() {
        if (physicsChecked) return;
        // All handles are resolved in order inside one try, so one failure leaves that handle and
        // every later one null.
        physicsChecked = true;
        try {
            containerClass = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            getContainerMethod = containerClass.getMethod("getContainer", net.minecraft.server.level.ServerLevel.class);
            getAllSubLevelsMethod = containerClass.getMethod("getAllSubLevels");
            serverSubLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel");
            poseClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3d");
            logicalPoseMethod = serverSubLevelClass.getMethod("logicalPose");
            positionMethod = poseClass.getMethod("position");
            orientationMethod = poseClass.getMethod("orientation");
            massTrackerClass = Class.forName("dev.ryanhcode.sable.api.physics.mass.MassData");
            getMassTrackerMethod = serverSubLevelClass.getMethod("getMassTracker");
            getMassMethod = massTrackerClass.getMethod("getMass");
            rigidBodyHandleClass = Class.forName("dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle");
            ofMethod = rigidBodyHandleClass.getMethod("of", serverSubLevelClass);
            applyLinearImpulseMethod = rigidBodyHandleClass.getMethod("applyLinearImpulse", org.joml.Vector3dc.class);
            latestLinearVelocityField = serverSubLevelClass.getField("latestLinearVelocity");
        } catch (Throwable e) {
        }
    }

    @SuppressWarnings("unchecked")
    public static void tickPhysicsShips(net.minecraft.server.level.ServerLevel serverLevel) {
        init();
        initPhysics();
        // Only the helper and the container lookup are checked here; any other failed call or cast
        // throws inside the try and ends this tick for all remaining sub-levels.
        if (helperInstance == null || getContainerMethod == null) return;
        try {
            // getContainer is invoked with a null receiver, as a static method.
            Object container = getContainerMethod.invoke(null, serverLevel);
            if (container == null) return;
            java.util.List<Object> subLevels = (java.util.List<Object>) getAllSubLevelsMethod.invoke(container);
            if (subLevels == null || subLevels.isEmpty()) return;
            
            for (Object subLevel : subLevels) {
                if (!serverSubLevelClass.isInstance(subLevel)) continue;
                Object pose = logicalPoseMethod.invoke(subLevel);
                org.joml.Vector3dc center = (org.joml.Vector3dc) positionMethod.invoke(pose);
                
                // Flow is sampled at the pose position, with the height truncated to an int.
                Vec3 flow = HydrologyManager.getRiverFlow(center.x(), (int) center.y(), center.z(), serverLevel);
                // A squared length above 0.01 means a flow speed above 0.1; weaker flow leaves the
                // sub-level's velocity alone.
                if (flow.lengthSqr() > 0.01) {
                    double mult = Config.SABLE_SHIP_SPEED.get();
                    // Target velocity is twice the flow, scaled by the configured multiplier, with
                    // the vertical component zero; for example, flow (0.3, 0, 0) with multiplier 1
                    // gives (0.6, 0, 0).
                    org.joml.Vector3d targetVel = new org.joml.Vector3d(flow.x * mult * 2.0, 0, flow.z * mult * 2.0);
                    org.joml.Vector3d currentVel = (org.joml.Vector3d) latestLinearVelocityField.get(subLevel);
                    // Only the horizontal gap to the target is corrected; continuing the example,
                    // a current x velocity of 0.2 leaves a gap of 0.4.
                    org.joml.Vector3d globalDelta = new org.joml.Vector3d(targetVel.x - currentVel.x, 0, targetVel.z - currentVel.z);
                    
                    // Convert global impulse to local coordinates
                    org.joml.Quaterniondc orientation = (org.joml.Quaterniondc) orientationMethod.invoke(pose);
                    org.joml.Vector3d localDelta = new org.joml.Vector3d();
                    orientation.transformInverse(globalDelta, localDelta);
                    
                    Object massTracker = getMassTrackerMethod.invoke(subLevel);
                    // Method.invoke boxes a primitive double return, so the cast unboxes it.
                    double mass = (Double) getMassMethod.invoke(massTracker);
                    // With mass 1000 the example gap of 0.4 becomes an impulse of 12; since
                    // impulse equals mass times velocity change, each call closes 3% of the gap.
                    localDelta.mul(mass * 0.03);
                    
                    // of is invoked statically; when it returns null, no impulse is applied to
                    // that sub-level.
                    Object handle = ofMethod.invoke(null, subLevel);
                    if (handle != null) {
                        applyLinearImpulseMethod.invoke(handle, localDelta);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
