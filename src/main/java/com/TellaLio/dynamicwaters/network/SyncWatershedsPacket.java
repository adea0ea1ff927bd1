/*
 * Carries one region's watershed paths to the client as region X and Z, a path count, and then
 * each path's node count, valid node count and main-river flag. Each path header is followed by
 * one record per node holding X, Z, Y, terrain Y and width. Reading and writing interleave those
 * five node fields in the same order. readPaths splits them back into five parallel arrays, which
 * WatershedPath receives as constructor arguments.
 */
package com.TellaLio.dynamicwaters.network;

import com.TellaLio.dynamicwaters.WatershedPath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncWatershedsPacket(int regionX, int regionZ, List<WatershedPath> paths) implements CustomPacketPayload {
    public static final Type<SyncWatershedsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dynamicwaters", "sync_watersheds"));
    public static final StreamCodec<FriendlyByteBuf, SyncWatershedsPacket> STREAM_CODEC = StreamCodec.ofMember(SyncWatershedsPacket::write, SyncWatershedsPacket::new);

    public SyncWatershedsPacket(FriendlyByteBuf buf) {
        // regionX, regionZ and the paths are read left to right, matching the order in write.
        this(buf.readInt(), buf.readInt(), readPaths(buf));
    }

    private static List<WatershedPath> readPaths(FriendlyByteBuf buf) {
        int numPaths = buf.readInt();
        List<WatershedPath> out = new ArrayList<>(numPaths);
        for (int i = 0; i < numPaths; i++) {
            // nodeCount sets how many node records follow and the length of every array below,
            // while validNodeCount is only passed through.
            int nodeCount = buf.readInt();
            int validNodeCount = buf.readInt();
            boolean hitMainRiver = buf.readBoolean();
            
            // A path with zero nodes reads no further data and gets empty arrays.
            double[] segmentsX = new double[nodeCount];
            double[] segmentsZ = new double[nodeCount];
            int[] segmentsY = new int[nodeCount];
            int[] segmentsTerrainY = new int[nodeCount];
            double[] segmentWidths = new double[nodeCount];

            // Each node takes 8+8+4+4+8 = 32 bytes, so a 10-node path takes 320 bytes plus a
            // 9-byte header, 329 bytes in all.
            for (int j = 0; j < nodeCount; j++) {
                segmentsX[j] = buf.readDouble();
                segmentsZ[j] = buf.readDouble();
                segmentsY[j] = buf.readInt();
                segmentsTerrainY[j] = buf.readInt();
                segmentWidths[j] = buf.readDouble();
            }
            out.add(new WatershedPath(nodeCount, validNodeCount, hitMainRiver, segmentsX, segmentsZ, segmentsY, segmentsTerrainY, segmentWidths));
        }
        return out;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeInt(regionX);
        buf.writeInt(regionZ);
        buf.writeInt(paths.size());
        for (WatershedPath p : paths) {
            buf.writeInt(p.nodeCount);
            buf.writeInt(p.validNodeCount);
            buf.writeBoolean(p.hitMainRiver);
            // Only the first nodeCount entries of each array are written, so any array longer than
            // that arrives on the client cut to exactly nodeCount.
            for (int j = 0; j < p.nodeCount; j++) {
                buf.writeDouble(p.segmentsX[j]);
                buf.writeDouble(p.segmentsZ[j]);
                buf.writeInt(p.segmentsY[j]);
                buf.writeInt(p.segmentsTerrainY[j]);
                buf.writeDouble(p.segmentWidths[j]);
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
