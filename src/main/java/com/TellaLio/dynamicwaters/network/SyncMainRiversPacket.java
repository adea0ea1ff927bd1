/*
 * Carries one region's main-river graph edges from server to client as a flat binary layout. The
 * layout is region X and Z, then an edge count, then for each edge its width, source flag, drain
 * width, source and drain points, a length-prefixed segment array and a norm value. write and the
 * buffer constructor must use exactly the same field order and types, because nothing in the
 * stream marks where one field ends.
 */
package com.TellaLio.dynamicwaters.network;

import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncMainRiversPacket(int regionX, int regionZ, List<RiverGraphEdge> edges) implements CustomPacketPayload {
    public static final Type<SyncMainRiversPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dynamicwaters", "sync_main_rivers"));
    /**
     * ofMember pairs the instance write method as the encoder with the buffer constructor as the
     * decoder.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncMainRiversPacket> STREAM_CODEC = StreamCodec.ofMember(SyncMainRiversPacket::write, SyncMainRiversPacket::new);

    public SyncMainRiversPacket(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so regionX, regionZ and the edges are read in the
        // order write emits them.
        this(buf.readInt(), buf.readInt(), readEdges(buf));
    }

    private static List<RiverGraphEdge> readEdges(FriendlyByteBuf buf) {
        int count = buf.readInt();
        // The count sizes the list up front, and a count of zero yields an empty list.
        List<RiverGraphEdge> edges = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int width = buf.readInt();
            boolean isSource = buf.readBoolean();
            int drainWidth = buf.readInt();
            // sy and dy receive the y values that write takes from source().y() and drain().y().
            double sx = buf.readDouble();
            double sy = buf.readDouble();
            double dx = buf.readDouble();
            double dy = buf.readDouble();

            // Segment arrays can differ in length from edge to edge, so their length is sent
            // before the values.
            int numSeg = buf.readInt();
            double[] segments = new double[numSeg];
            for (int j = 0; j < numSeg; j++) {
                segments[j] = buf.readDouble();
            }
            // The norm travels as its own value and is passed to the edge constructor alongside
            // the segments.
            double fractalNorm = buf.readDouble();
            
            RiverGraphEdge edge = new RiverGraphEdge(width, isSource, drainWidth, sx, sy, dx, dy, segments, fractalNorm);
            edges.add(edge);
        }
        return edges;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeInt(regionX);
        buf.writeInt(regionZ);
        buf.writeInt(edges.size());
        for (RiverGraphEdge e : edges) {
            // Each edge takes 41 bytes for its fixed fields, 4 for the segment count, 8 per
            // segment and 8 for the norm, so an edge with 3 segments takes 77 bytes.
            buf.writeInt(e.width);
            buf.writeBoolean(e.sourceEdge());
            buf.writeInt(e.drainWidth());
            buf.writeDouble(e.source().x());
            buf.writeDouble(e.source().y());
            buf.writeDouble(e.drain().x());
            buf.writeDouble(e.drain().y());
            
            double[] segs = e.fractal().segments;
            buf.writeInt(segs.length);
            for (int i = 0; i < segs.length; i++) {
                buf.writeDouble(segs[i]);
            }
            buf.writeDouble(e.fractal().getNorm());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
