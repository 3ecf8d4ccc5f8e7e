// Example that plays the host (a stand-in, not the game): a dedicated server and its clients, one action a line from standard input (README).
// Arguments: [--integrated] [config folder].
package stubs;

import java.io.*;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.*;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.BlockEvent;
import static net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

public class Example {
    static final Map<String, Function<ServerPlayer, Event>> ACTIONS = Map.of("chat", ServerChatEvent::new,
            "break", BlockEvent.BreakEvent::new, "place", BlockEvent.EntityPlaceEvent::new,
            "use", PlayerInteractEvent.RightClickBlock::new, "useitem", PlayerInteractEvent.RightClickItem::new,
            "hit", PlayerInteractEvent.LeftClickBlock::new, "attack", AttackEntityEvent::new);

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(List.of(args));
        MinecraftServer server = new MinecraftServer(!options.remove("--integrated"));
        net.neoforged.fml.ModContainer.load(Class.forName("com.zalmetra.auth.ZalmeTraAuth"), net.neoforged.api.distmarker.Dist.CLIENT)
                .loadConfigs(Path.of(options.isEmpty() ? "serverconfig" : options.get(0)));
        server.start();
        Map<String, ServerPlayer> players = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String[] w = line.strip().split(" +", 3);
            ServerPlayer p = players.get(w.length > 1 ? w[1] : "");
            if (p != null && p.connection.disconnectReason != null) p = null;
            String rest = w.length > 2 ? w[2] : "";
            if (w[0].equals("join")) {
                if (rest.isEmpty()) System.clearProperty("zalmetra.auth.token");
                else System.setProperty("zalmetra.auth.token", rest);
                players.put(w[1], p = server.join(w[1]));
                if (p.connection.disconnectReason == null) Minecraft.getInstance().joinServer(p);
            } else if (w[0].equals("console")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip().substring(8));
            } else if (w[0].equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            } else if (p == null) {
                System.out.println("no such player or action: " + line);
            } else if (w[0].equals("cmd")) {
                server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), rest);
            } else if (w[0].equals("move")) {
                double[] xyz = Arrays.stream(rest.split(" +")).mapToDouble(Double::parseDouble).toArray();
                p.teleportTo(xyz[0], xyz[1], xyz[2]);
            } else if (w[0].equals("pos")) {
                System.out.println(w[1] + " at " + p.getX() + " " + p.getY() + " " + p.getZ());
            } else if (w[0].equals("leave")) {
                players.remove(w[1]);
                EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            } else if (ACTIONS.containsKey(w[0])) {
                boolean canceled = ((ICancellableEvent) EVENT_BUS.post(ACTIONS.get(w[0]).apply(p))).isCanceled();
                System.out.println(line.strip() + (canceled ? ": cancelled" : ": done"));
            }
        }
        server.stop();
        System.exit(0);
    }
}
