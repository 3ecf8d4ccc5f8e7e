/*
 * Registers the player login chat commands and an operator-only auth admin command on the server
 * dispatcher when the register-commands event fires. Both login literals take the rest of the line
 * as the password and pass it to a single handler. That handler forwards the trimmed password to
 * the shared AuthManager instance and echoes back the message it returns. The admin sync branch
 * asks AuthManager to refresh the whitelist and reports the new size when it finishes. The status
 * branch gathers whitelist state and config values into one report.
 */
package com.zalmetra.auth;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/**
 * Команды аутентификации:
 *  - /login <пароль> (и /l <пароль>) — выполняет вход для игрока.
 *  - /mdauth — статус auth-системы и ручная синхронизация whitelist (только для OP).
 */
public class AuthCommands {

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // greedyString consumes everything after "login ", so a password containing spaces arrives
        // whole; trimming happens later, in doLogin.
        LiteralArgumentBuilder<CommandSourceStack> login = Commands.literal("login")
                .then(Commands.argument("password", StringArgumentType.greedyString())
                        .executes(ctx -> doLogin(ctx.getSource(),
                                StringArgumentType.getString(ctx, "password"))));

        // A second literal with an identical argument tree, not a redirect, so /l accepts exactly
        // the same password input as /login.
        LiteralArgumentBuilder<CommandSourceStack> l = Commands.literal("l")
                .then(Commands.argument("password", StringArgumentType.greedyString())
                        .executes(ctx -> doLogin(ctx.getSource(),
                                StringArgumentType.getString(ctx, "password"))));

        // The permission check at level 2 hides both sync and status from weaker sources; the root
        // has no executes, so bare /mdauth fails to parse.
        LiteralArgumentBuilder<CommandSourceStack> mdauth = Commands.literal("mdauth")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("sync")
                        .executes(ctx -> doSync(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> doStatus(ctx.getSource())));

        event.getDispatcher().register(login);
        event.getDispatcher().register(l);
        event.getDispatcher().register(mdauth);
    }

    /**
     * Returns 0 when the source is not a player, such as the console, and 1 once the login attempt
     * has been handed to AuthManager.
     */
    private int doLogin(CommandSourceStack source, String password) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Команда доступна только игрокам."));
            return 0;
        }
        // The feedback is sent through sendSuccess whatever its content, so a rejected password
        // still reports as a successful command.
        Component feedback = AuthManager.INSTANCE.handleLogin(player, null, password.trim());
        source.sendSuccess(() -> feedback, false);
        return 1;
    }

    private int doSync(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        // The callback wraps its reply in server.execute, which queues the message onto the server
        // thread; broadcasting with true also informs other operators.
        AuthManager.INSTANCE.syncWhitelist(() -> server.execute(
                () -> source.sendSuccess(() ->
                        Component.literal("§aWhitelist обновлён: " + AuthManager.WHITELIST.size() + " записей.")
                                .withStyle(ChatFormatting.GREEN), true)));
        // This notice goes out before doSync returns, independent of when the sync callback fires.
        source.sendSuccess(() ->
                Component.literal("§7Запрашиваем whitelist с бэкенда...").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    private int doStatus(CommandSourceStack source) {
        long last = AuthManager.WHITELIST.lastSync();
        // A lastSync of 0 means never synced; any other value is formatted as HH:mm:ss in the
        // default time zone, dropping the date.
        String lastStr = last == 0L
                ? "никогда"
                : new SimpleDateFormat("HH:mm:ss").format(new Date(last));
        // The embedded § colour codes override the outer gray style for the text that follows each
        // code.
        source.sendSuccess(() -> Component.literal(
                "§6ZalmeTra Auth§7:\n"
                        + "§7 - Бэкенд: §f" + AuthConfig.backendUrl() + "\n"
                        + "§7 - Whitelist загружен: §f" + (AuthManager.WHITELIST.isLoaded() ? "да" : "нет") + "\n"
                        + "§7 - Записей: §f" + AuthManager.WHITELIST.size() + "\n"
                        + "§7 - Последний синк: §f" + lastStr + "\n"
                        + "§7 - Требовать авторизацию: §f" + AuthConfig.REQUIRE_AUTH.get() + "\n"
                        + "§7 - Заморозка: §f" + AuthConfig.FREEZE_UNAUTHED.get()
        ).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }
}
