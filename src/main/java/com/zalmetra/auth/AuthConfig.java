package com.zalmetra.auth;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Конфиг аутентификации ZalmeTra.
 */
public class AuthConfig {

    /**
     * Every value must be defined before SPEC is built below, or it is left out of the spec.
     * Ranges are inclusive: sync every 1 to 1440 minutes (24*60, one day), login timeout 2 to 600
     * seconds (10*60).
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Базовый URL ZalmeTra-бэкенда (Telegram-бот + API). По умолчанию: http://127.0.0.1:8787 */
    public static final ModConfigSpec.ConfigValue<String> BACKEND_URL = BUILDER
            .comment("Базовый URL ZalmeTra-бэкенда (Telegram-бот + API), без слэша на конце")
            .define("backendUrl", "http://127.0.0.1:8787");

    /** Секрет INTERNAL_TOKEN бэкенда для внутренних запросов. */
    public static final ModConfigSpec.ConfigValue<String> INTERNAL_TOKEN = BUILDER
            .comment("Общий секрет внутренних запросов — значение INTERNAL_TOKEN из .env бэкенда")
            .define("internalToken", "");

    /** Минуты между синхронизациями whitelist. */
    public static final ModConfigSpec.IntValue SYNC_INTERVAL_MINUTES = BUILDER
            .comment("Как часто обновлять whitelist с бэкенда, в минутах")
            .defineInRange("syncIntervalMinutes", 5, 1, 24 * 60);

    /** Сколько секунд даётся игроку на авторизацию токеном лаунчера после входа. */
    public static final ModConfigSpec.IntValue LOGIN_TIMEOUT_SECONDS = BUILDER
            .comment("Сколько секунд даётся игроку на авторизацию токеном лаунчера после входа, иначе кик")
            .defineInRange("loginTimeoutSeconds", 6, 2, 10 * 60);

    /**
     * Требовать ли авторизацию (токен лаунчера или /login).
     * false — достаточно whitelist'а.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_AUTH = BUILDER
            .comment("Требовать авторизацию (токен лаунчера или /login). false — только whitelist")
            .define("requireAuth", true);

    /** Замораживать ли неавторизованных (нельзя двигаться, ломать, писать в чат). */
    public static final ModConfigSpec.BooleanValue FREEZE_UNAUTHED = BUILDER
            .comment("Замораживать неавторизованных игроков (нельзя двигаться, ломать, писать в чат)")
            .define("freezeUnauthenticated", true);

    /**
     * Разрешать ли вход, когда whitelist пуст (бэкенд недоступен и кэша нет).
     * false (рекомендуется) — сервер закрывается, пока whitelist не загружен.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_JOIN_WHEN_WHITELIST_EMPTY = BUILDER
            .comment(new String[]{"Разрешать вход, если whitelist пуст (бэкенд недоступен и кэша нет).",
                    "false (рекомендуется) — сервер закрывается, пока whitelist не загружен"})
            .define("allowJoinWhenWhitelistEmpty", false);

    /** Ссылка на Telegram-бота для подачи заявки (отображается при кике). */
    public static final ModConfigSpec.ConfigValue<String> APPLICATION_LINK = BUILDER
            .comment("Ссылка на Telegram-бота заявок — показывается в сообщении при кике")
            .define("applicationLink", "https://t.me/your_bot");

    /**
     * Built last so it covers all the values defined above.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /** Возвращает base URL без хвостового слэша. */
    public static String backendUrl() {
        String url = BACKEND_URL.get().trim();
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }
}
