// Stand-in for Create's ClientSchematicLoader: only what this mod uses.
package com.simibubi.create.content.schematics.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.simibubi.create.Create;
import com.simibubi.create.content.schematics.packet.SchematicUploadPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/** Lists the player's schematic files and sends one to the server, a piece per client tick. */
public class ClientSchematicLoader {
    /** Small, so even a small file goes up over several ticks and its progress can be seen. */
    private static final int PACKET_SIZE = 64;
    private static final Path FOLDER = Paths.get("schematics");
    private final Map<String, InputStream> activeUploads = new LinkedHashMap<>();

    /** The .nbt files directly in schematics/, by name. */
    public List<String> getAvailableSchematics() {
        try (Stream<Path> files = Files.list(FOLDER)) {
            return files.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".nbt"))
                    .map(file -> file.getFileName().toString()).sorted().toList();
        } catch (IOException exception) {
            return List.of();
        }
    }

    public void startNewUpload(String schematic) {
        Path file = FOLDER.resolve(schematic);
        try {
            long size = Files.size(file);
            activeUploads.put(schematic, Files.newInputStream(file));
            PacketDistributor.sendToServer(SchematicUploadPacket.begin(schematic, size));
        } catch (IOException exception) {
            Create.LOGGER.error("Could not read schematic {}", file, exception);
        }
    }

    /** Sends the next piece of each upload; an upload with nothing left to send finishes. */
    public void tick() {
        for (Iterator<Map.Entry<String, InputStream>> uploads = activeUploads.entrySet().iterator(); uploads.hasNext();) {
            Map.Entry<String, InputStream> upload = uploads.next();
            try {
                byte[] data = upload.getValue().readNBytes(PACKET_SIZE);
                if (data.length > 0) {
                    PacketDistributor.sendToServer(SchematicUploadPacket.write(upload.getKey(), data));
                    continue;
                }
                upload.getValue().close();
                PacketDistributor.sendToServer(SchematicUploadPacket.finish(upload.getKey()));
            } catch (IOException exception) {
                Create.LOGGER.error("Could not send schematic {}", upload.getKey(), exception);
            }
            uploads.remove();
        }
    }
}
