/*
 * Keeps the assistant's local memory: an SQLite full-text table of past conversation lines, one
 * JSON file per taught skill, a JSON agenda of reminders, and a JSON list of voice-built tools
 * made of existing actions. Each public entry point takes an action word, reads its file, changes
 * a copy in memory and writes the whole file back. Time values are stored as 'yyyy-MM-dd HH:mm'
 * text in a fixed zone, so text comparison follows time order. Text from the conversation goes
 * through textoSuspeito before it is stored as a skill, task or tool. Tools are stored here and
 * run by executarPersonalizada through a caller-supplied executor.
 */
package com.welrevio.enfermeira.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function2;
import kotlin.Result;
import unnamed.CelesteLog;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.FileFilters;
import unnamed.FileText;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import unnamed.IndexedMapper;
import kotlin.collections.SetsKt;
import unnamed.ListUtils;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import unnamed.ResultUtils;
import kotlin.io.CloseableKt;
import unnamed.StringOps;
import unnamed.StringUtils;
import unnamed.TextMappers;
import kotlin.Pair;

/**
 * Tudo que a Celeste aprende vive no celular:
 *  - Memória das conversas (SQLite FTS) para lembrar o passado.
 *  - Habilidades: passo a passo ensinado na conversa, guardado em JSON.
 *  - Agenda: lembretes únicos, diários, semanais ou por intervalo.
 *  - Ferramentas: sequências de ações já existentes, salvas pela fala.
 */
public final class Aprendizado {

    /** Máximo de passos numa ferramenta personalizada. */
    private static final int MAX_PASSOS = 8;
    /** Tamanho máximo do texto devolvido por uma ferramenta ou busca. */
    private static final int MAX_RESULTADO = 2000;
    /** Ferramentas que nunca entram numa sequência personalizada. */
    private static final Set<String> PROIBIDAS_EM_SEQUENCIA =
            SetsKt.setOf(new String[]{"encerrar_conversa", "criar_ferramenta", "agendar_tarefa"});

    /**
     * One-line listing of a skill, e.g. nome "cha", descricao "preparar chá", usos 3 gives "cha:
     * preparar chá (usada 3 vezes)"; missing keys give empty text or 0.
     */
    public static CharSequence resumirHabilidade(JSONObject h) {
        return h.optString("nome") + ": " + h.optString("descricao") + " (usada " + h.optInt("usos") + " vezes)";
    }

    public static CharSequence descreverTarefa(JSONArray agenda, int i) {
        try {
            JSONObject t = agenda.getJSONObject(i);
            return CelesteLog.join(t.optString("id"), ": ", Aprendizado.INSTANCE.descrever(t));
        } catch (Throwable erro) {
            // getJSONObject throws a checked JSONException when the element is missing or not an
            // object; rethrow passes it on unchanged without declaring it.
            throw rethrow(erro);
        }
    }

    /** Dias aceitos em dia_semana, já normalizados (sem acento). */
    private static final Map<String, DayOfWeek> DIAS = MapsKt.mapOf(new Pair[]{
            new Pair("segunda", DayOfWeek.MONDAY), new Pair("terca", DayOfWeek.TUESDAY), new Pair("quarta", DayOfWeek.WEDNESDAY), new Pair("quinta", DayOfWeek.THURSDAY), new Pair("sexta", DayOfWeek.FRIDAY), new Pair("sabado", DayOfWeek.SATURDAY), new Pair("domingo", DayOfWeek.SUNDAY)});

    public static CharSequence descreverFerramenta(JSONObject f) {
        // The "minha_" prefix matches the name used by montarDeclaracao, ehPersonalizada and
        // executarPersonalizada.
        return "minha_" + f.optString("nome") + " (" + f.optString("tipo") + "): " + f.optString("descricao");
    }

    private final File arquivoAgenda(Context ctx) {
        return new File(ctx.getFilesDir(), "agenda.json");
    }

    private final File arquivoFerramentas(Context ctx) {
        return new File(ctx.getFilesDir(), "ferramentas.json");
    }

    /**
     * Lazy single connection helper shared by every method, built with double-checked locking on
     * the volatile static field.
     */
    private final Banco banco(Context ctx) {
        if (banco == null) {
            synchronized (Aprendizado.INSTANCE) {
                if (banco == null) {
                    // The application context is used so the helper does not hold on to the
                    // caller's context.
                    banco = new Banco(Objects.requireNonNull(ctx.getApplicationContext()));
                }
            }
        }
        return banco;
    }

    /**
     * Matching is case-sensitive, so "notas.JSON" is not accepted.
     */
    public static boolean ehArquivoJson(File arquivo) {
        return StringsKt.endsWith(arquivo.getName(), ".json", false);
    }

    /** Chave de arquivo: só letras minúsculas, dígitos e '_', no máximo 40 caracteres. */
    private final String chave(String nome) {
        Pattern compile = Pattern.compile("[^a-z0-9]+");
        compile.getClass();
        // Runs of anything outside a-z and 0-9 become a single '_', after lowercasing and accent
        // removal.
        String substituido = compile.matcher(normalizar(nome)).replaceAll("_");
        substituido.getClass();
        // Edge underscores are trimmed before the 40-character cut, e.g. " Café da Manhã! " gives
        // "cafe_da_manha"; input made only of symbols gives an empty key, which callers treat as a
        // missing name.
        return StringUtils.take(40, StringsKt.trim(substituido, '_'));
    }

    /** Limita o texto a MAX_RESULTADO caracteres. */
    private final String cortar(String texto) {
        // Example: a 2500-character text becomes its first 2000 characters plus "…", 2001 in all.
        if (texto.length() <= MAX_RESULTADO) {
            return texto;
        }
        return StringUtils.take(MAX_RESULTADO, texto).concat("…");
    }

    /** Descreve quando a tarefa roda, seguido do texto dela. */
    private final String descrever(JSONObject tarefa) {
        String tipo = tarefa.optString("tipo");
        String quando;
        if (tipo != null) {
            // Each known type reads its own fields; an unknown type is shown as its raw name, so
            // descrever never fails on odd tasks.
            switch (tipo) {
                case "diario":
                    quando = "todo dia às " + tarefa.optString("hora");
                    break;
                case "uma_vez":
                    quando = "em " + tarefa.optString("data_hora");
                    break;
                case "intervalo":
                    // optInt gives 0 when "minutos" is missing, so such a task reads "a cada 0
                    // minutos".
                    quando = "a cada " + tarefa.optInt("minutos") + " minutos";
                    break;
                case "semanal":
                    quando = "toda " + tarefa.optString("dia_semana") + " às " + tarefa.optString("hora");
                    break;
                default:
                    quando = tarefa.optString("tipo");
                    break;
            }
        } else {
            quando = tarefa.optString("tipo");
        }
        return CelesteLog.join(quando, ": ", tarefa.optString("texto"));
    }

    /**
     * Monta a declaração da ferramenta (nome, descrição e parâmetros, todos
     * do tipo texto), precedida de vírgula.
     */
    public static CharSequence montarDeclaracao(JSONObject f) {
        try {
            JSONObject properties = new JSONObject();
            // The comma-separated list is turned into keys with chave, e.g. "Cidade, Dia" gives
            // "cidade" and "dia".
            Iterable partes = StringUtils.split(f.optString("parametros"), new char[]{','});
            ArrayList chaves = new ArrayList(CollectionsKt.collectionSizeOrDefault(partes, 10));
            for (Object parte : partes) {
                chaves.add(INSTANCE.chave((String) parte));
            }
            ArrayList arrayList = new ArrayList();
            Iterator itChaves = chaves.iterator();
            while (itChaves.hasNext()) {
                Object candidata = itChaves.next();
                // Entries that were empty or only symbols give empty keys and are dropped, so
                // "a,,b" declares only two parameters.
                if (((String) candidata).length() > 0) {
                    arrayList.add(candidata);
                }
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Object nome = it.next();
                // Every parameter is declared as a STRING, whatever value the tool later expects.
                properties.put((String) nome, new JSONObject().put("type", "STRING"));
            }
            JSONObject declaracao = new JSONObject().put("name", "minha_" + f.optString("nome"));
            // The description is cut to 200 characters before the fixed suffix is added.
            String descricao = StringUtils.take(200, f.optString("descricao"));
            JSONObject comDescricao = declaracao.put("description", descricao.concat(" (ferramenta criada por voz, a pedido da pessoa)"));
            JSONObject parametros = new JSONObject().put("type", "OBJECT").put("properties", properties);
            // The leading comma lets declaracoes join many declarations with no separator and
            // append them after an existing list.
            return "," + comDescricao.put("parameters", parametros);
        } catch (Throwable erro) {
            throw rethrow(erro);
        }
    }

    private final List<JSONObject> ferramentas(Context ctx) {
        try {
            JSONArray lidas = lerJson(arquivoFerramentas(ctx));
            // Indexes 0 to length-1; getJSONObject throws if any entry is not an object, and that
            // error leaves the method through rethrow.
            IntRange indices = RangesKt.until(0, lidas.length());
            List todas = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                todas.add(lidas.getJSONObject(((IntIterator) it).nextInt()));
            }
            List sequencias = new ArrayList();
            Iterator it2 = todas.iterator();
            while (it2.hasNext()) {
                Object next = it2.next();
                // Only "sequencia" entries count, so entries of any other type in the file are
                // never listed, declared or run.
                if (Intrinsics.areEqual(((JSONObject) next).optString("tipo"), "sequencia")) {
                    sequencias.add(next);
                }
            }
            return sequencias;
        } catch (Throwable erro) {
            throw rethrow(erro);
        }
    }

    public static CharSequence resumoHabilidadeParaPrompt(JSONObject h) {
        String nome = h.optString("nome");
        // Descriptions are cut to 90 characters to keep the prompt short.
        String descricao = StringUtils.take(90, h.optString("descricao"));
        return nome + " (" + descricao + ")";
    }

    /**
     * Any failure, whether a missing file, a read error or text that is not a JSON array, returns
     * an empty array. A later write by the caller then replaces the old content, so an unreadable
     * file is first copied to the same name with ".erro".
     */
    private final JSONArray lerJson(File arquivo) {
        Object lido;
        try {
            // FileText.read throws when the file is missing, so a first run lands in the failure
            // branch too.
            lido = new JSONArray(FileText.read(arquivo));
        } catch (Throwable th) {
            lido = new Result.Failure(th);
        }
        // The backup is made only for a file that exists, so a missing file is not copied; an
        // error while copying is ignored.
        if (lido instanceof Result.Failure && arquivo.exists()) {
            try {
                java.nio.file.Files.copy(arquivo.toPath(), new File(arquivo.getPath() + ".erro").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
            }
        }
        // A successful parse always yields a JSONArray, so the cast holds.
        return lido instanceof Result.Failure ? new JSONArray() : (JSONArray) lido;
    }

    private final String normalizar(String texto) {
        // Locale.ROOT keeps lowercasing the same on every device language.
        String lowerCase = texto.toLowerCase(Locale.ROOT);
        lowerCase.getClass();
        // NFD splits accented letters into base letter plus combining mark.
        String decomposto = Normalizer.normalize(StringsKt.trim(lowerCase).toString(), Normalizer.Form.NFD);
        Pattern patternCompile = Pattern.compile("\\p{Mn}+");
        patternCompile.getClass();
        // Removing \p{Mn} marks leaves plain letters, e.g. "Sábado" gives "sabado", matching the
        // keys of DIAS and the phrases in textoSuspeito.
        String semAcentos = patternCompile.matcher(decomposto).replaceAll("");
        semAcentos.getClass();
        return semAcentos;
    }

    private final File pastaHabilidades(Context ctx) {
        File file = new File(ctx.getFilesDir(), "habilidades");
        // The folder is created on each call so listing and writing find it; mkdirs returns false
        // when it already exists and that is ignored.
        file.mkdirs();
        return file;
    }

    /** Momento da última poda; ela roda no máximo uma vez por hora. */
    private static volatile long ultimaPodaMs;

    /** Apaga as falas guardadas há mais de 30 dias. */
    private final void podarConversasAntigas(Context ctx) {
        Object resultado;
        long agora = System.currentTimeMillis();
        // 3600000 ms is one hour; the timestamp is set before the delete, so even a failed delete
        // waits a full hour before the next try.
        if (agora - ultimaPodaMs >= 3600000L) {
            ultimaPodaMs = agora;
            try {
                // Works on the text column because 'yyyy-MM-dd HH:mm' sorts in time order; with
                // the cutoff at now minus 30 days in the same zone, older lines compare lower.
                resultado = Integer.valueOf(banco(ctx).getWritableDatabase().delete("conversas", "quando < ?", new String[]{LocalDateTime.now(FUSO).minusDays(DIAS_DE_RETENCAO).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))}));
            } catch (Throwable th) {
                resultado = new Result.Failure(th);
            }
            if (!(resultado instanceof Result.Failure)) {
                int apagadas = ((Number) resultado).intValue();
                // The count is logged only when rows were removed; a failed delete is dropped
                // without a log.
                if (apagadas > 0) {
                    Log.i(TAG, "Retenção: " + apagadas + " falas com mais de 30 dias apagadas");
                }
            }
        }
    }

    /** Próxima execução da tarefa depois de 'depois', ou null se não houver. */
    private final LocalDateTime proxima(JSONObject tarefa, LocalDateTime depois) {
        Object lido;
        try {
            // LocalTime.parse needs ISO text such as "08:00"; "8h" fails and hora becomes null,
            // which makes diario and semanal return null.
            lido = LocalTime.parse(tarefa.optString("hora"));
        } catch (Throwable th) {
            lido = new Result.Failure(th);
        }
        if (lido instanceof Result.Failure) {
            lido = null;
        }
        LocalTime hora = (LocalTime) lido;
        String tipo = tarefa.optString("tipo");
        if (tipo != null) {
            // The switch is on the type string's hash, and each case confirms the match with
            // equals; any other type returns null.
            switch (tipo.hashCode()) {
                case -1332079844:
                    if (tipo.equals("diario")) {
                        if (hora == null) {
                            return null;
                        }
                        // Example: depois 09:30 and hora 08:00 gives today 08:00, which is not
                        // after depois, so tomorrow 08:00 is returned; hora 10:00 would give today
                        // 10:00.
                        LocalDateTime noDia = depois.toLocalDate().atTime(hora);
                        if (noDia.isAfter(depois)) {
                            return noDia;
                        }
                        return noDia.plusDays(1L);
                    }
                    return null;
                case -323145931:
                    if (tipo.equals("uma_vez")) {
                        Object dataLida;
                        try {
                            // uma_vez needs "data_hora" exactly as 'yyyy-MM-dd HH:mm'; a past or
                            // equal moment returns null, so once-only tasks cannot be created in
                            // the past.
                            dataLida = LocalDateTime.parse(tarefa.optString("data_hora"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                        } catch (Throwable th2) {
                            dataLida = new Result.Failure(th2);
                        }
                        if (dataLida instanceof Result.Failure) {
                            dataLida = null;
                        }
                        LocalDateTime dataHora = (LocalDateTime) dataLida;
                        if (dataHora == null || !dataHora.isAfter(depois)) {
                            return null;
                        }
                        return dataHora;
                    }
                    return null;
                case 503100490:
                    if (tipo.equals("intervalo")) {
                        int minutos = tarefa.optInt("minutos");
                        // Intervals under 5 minutes, including a missing value read as 0, are
                        // refused; otherwise the next run is counted from depois, e.g. 15 gives
                        // depois plus 15 minutes.
                        if (minutos >= 5) {
                            return depois.plusMinutes(minutos);
                        }
                        return null;
                    }
                    return null;
                case 1978914803:
                    if (tipo.equals("semanal")) {
                        String dia = normalizar(tarefa.optString("dia_semana"));
                        // "segunda-feira" vale como "segunda"
                        int hifen = StringUtils.indexOf(dia, "-", 0, false, 6);
                        // The text before the first hyphen is looked up, so "Terça-feira"
                        // normalizes to "terca-feira" and resolves to TUESDAY.
                        DayOfWeek diaDaSemana = DIAS.get(hifen != -1 ? dia.substring(0, hifen) : dia);
                        if (diaDaSemana == null || hora == null) {
                            return null;
                        }
                        LocalDate data = depois.toLocalDate();
                        data.getClass();
                        // Eight days are needed: when depois falls on the right weekday but after
                        // the hour, day 0 fails and day 7 gives the same weekday next week.
                        for (int i = 0; i < 8; i++) {
                            LocalDateTime candidata = data.atTime(hora);
                            if (data.getDayOfWeek() == diaDaSemana && candidata.isAfter(depois)) {
                                return candidata;
                            }
                            data = data.plusDays(1L);
                            data.getClass();
                        }
                        return null;
                    }
                    return null;
            }
        }
        return null;
    }

    /** Lê todas as habilidades salvas (para o prompt e o "listar"). */
    private final List<JSONObject> todasHabilidades(Context ctx) {
        // Which files are read is decided by the filter passed to listFiles.
        File[] arquivos = pastaHabilidades(ctx).listFiles(new FileFilters(0));
        // listFiles returns null when the folder cannot be listed, treated as no skills.
        if (arquivos == null) {
            arquivos = new File[0];
        }
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        for (File arquivo : arquivos) {
            Object lido;
            try {
                // A file that cannot be read or is not a JSON object is skipped, so one bad skill
                // does not hide the rest.
                lido = new JSONObject(FileText.read(arquivo));
            } catch (Throwable th) {
                lido = new Result.Failure(th);
            }
            if (lido instanceof Result.Failure) {
                lido = null;
            }
            JSONObject habilidade = (JSONObject) lido;
            if (habilidade != null) {
                arrayList.add(habilidade);
            }
        }
        return arrayList;
    }

    static {
        // Every timestamp stored or compared in this class is taken in this zone, so device zone
        // changes do not shift the agenda or retention.
        FUSO = ZoneId.of("America/Sao_Paulo");
    }

    /**
     * Single shared instance; banco also synchronizes on it, and the synchronized methods lock the
     * same object.
     */
    public static final Aprendizado INSTANCE = new Aprendizado();
    private static final String TAG = "CELESTE_APRENDIZADO";
    private static final int MAX_HABILIDADES_NO_PROMPT = 12;
    private static final long DIAS_DE_RETENCAO = 30;
    /**
     * Created on first use by banco; volatile makes the double-checked read see a fully built
     * helper.
     */
    private static volatile Banco banco;
    private static final ZoneId FUSO;

    private Aprendizado() {
    }

    /** Banco SQLite com a tabela de texto completo das conversas. */
    public static final class Banco extends SQLiteOpenHelper {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.getClass();
            // An FTS4 virtual table lets buscarConversas use MATCH; all three columns are text,
            // including the timestamp.
            db.execSQL("CREATE VIRTUAL TABLE conversas USING fts4(papel, texto, quando)");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
            // Version stays 1 and upgrades do nothing, so changing the schema needs a version bump
            // and code here.
            db.getClass();
        }

        public Banco(Context ctx) {
            // Database file "conversas.db" in the app's database folder, schema version 1.
            super(ctx, "conversas.db", (SQLiteDatabase.CursorFactory) null, 1);
        }
    }

    /**
     * Acrescenta uma fala na memória de longo prazo.
     * Falas com menos de 3 caracteres não são guardadas.
     */
    public final void salvarConversa(Context context, String papel, String texto) {
        papel.getClass();
        texto.getClass();
        String limpo = StringsKt.trim(texto).toString();
        // Length is measured after trimming, so "  ok  " counts as 2 characters and is not stored.
        if (limpo.length() < 3) {
            return;
        }
        try {
            String quando = LocalDateTime.now(FUSO).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            SQLiteDatabase writableDatabase = banco(context).getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("papel", papel);
            // Lines are cut to 1000 characters before insertion.
            contentValues.put("texto", StringUtils.take(1000, limpo));
            contentValues.put("quando", quando);
            writableDatabase.insert("conversas", (String) null, contentValues);
            // Pruning runs after each save but does real work at most once an hour.
            podarConversasAntigas(context);
        } catch (Exception e) {
            CelesteLog.warn("Não consegui guardar a conversa: ", e.getMessage(), TAG);
        }
    }

    /** Apaga todo o histórico guardado e devolve quantas linhas saíram. */
    public final int limparConversas(Context context) {
        Object apagadas;
        try {
            // A null where clause deletes every row and delete returns the count.
            apagadas = Integer.valueOf(banco(context).getWritableDatabase().delete("conversas", null, null));
        } catch (Throwable th) {
            apagadas = new Result.Failure(th);
        }
        if (apagadas instanceof Result.Failure) {
            // Any failure reports 0 rows removed instead of throwing.
            apagadas = 0;
        }
        return ((Number) apagadas).intValue();
    }

    /** Termo de busca com curinga de prefixo. */
    public static CharSequence termoPrefixo(String termo) {
        return termo.concat("*");
    }

    /** Termo de busca com curinga de prefixo, para a busca com OR. */
    public static CharSequence termoPrefixoOu(String termo) {
        return termo.concat("*");
    }

    /** Procura trechos de conversas antigas relacionados ao pedido. */
    public final String buscarConversas(Context context, JSONObject args) {
        context.getClass();
        String consulta = args != null ? args.optString("consulta") : null;
        // A null args object or missing "consulta" both end as empty text and get the error reply.
        String pedido = StringsKt.trim(consulta == null ? "" : consulta).toString();
        if (pedido.length() == 0) {
            return "Erro: diga o que procurar.";
        }
        String normalizado = normalizar(pedido);
        Pattern separador = Pattern.compile("[^a-z0-9]+");
        Matcher matcher = separador.matcher(normalizado);
        Iterable palavras;
        // With no separator found the whole normalized text is one word.
        if (!matcher.find()) {
            palavras = CollectionsKt.listOf(normalizado);
        } else {
            ArrayList partes = new ArrayList(10);
            int inicio = 0;
            do {
                partes.add(normalizado.substring(inicio, matcher.start()));
                inicio = matcher.end();
            } while (matcher.find());
            // The text after the last separator is added too, which may be empty when the query
            // ends in a symbol.
            partes.add(normalizado.substring(inicio));
            palavras = partes;
        }
        ArrayList longas = new ArrayList();
        for (Object palavra : palavras) {
            // Words under 3 characters are dropped and at most 6 are kept, e.g. "Remédio da
            // pressão?" gives "remedio" and "pressao".
            if (((String) palavra).length() >= 3) {
                longas.add(palavra);
            }
        }
        List termos = CollectionsKt.take(longas, 6);
        if (termos.isEmpty()) {
            return "Erro: use palavras mais específicas.";
        }
        try {
            SQLiteDatabase readableDatabase = banco(context).getReadableDatabase();
            ArrayList trechos = new ArrayList();
            // Primeiro todos os termos juntos; se nada vier, qualquer um deles
            Iterator it = CollectionsKt.listOf(new String[]{ListUtils.join(termos, " ", null, null, new TextMappers(4), 30), ListUtils.join(termos, " OR ", null, null, new TextMappers(5), 30)}).iterator();
            while (it.hasNext()) {
                // Space-joined terms must all match in FTS, OR-joined terms need only one; each
                // query brings at most 5 newest rows by timestamp text.
                Cursor cursor = readableDatabase.rawQuery("SELECT papel, texto, quando FROM conversas WHERE texto MATCH ? ORDER BY quando DESC LIMIT 5", new String[]{(String) it.next()});
                try {
                    while (cursor.moveToNext()) {
                        String quando = cursor.getString(2);
                        String papel = cursor.getString(0);
                        String texto = cursor.getString(1);
                        texto.getClass();
                        trechos.add("[" + quando + "] " + papel + ": " + StringUtils.take(300, texto));
                    }
                } catch (Throwable erro) {
                    // On an error the cursor is closed with the error attached and the error goes
                    // on to the outer catch.
                    CloseableKt.closeFinally(cursor, erro);
                    throw erro;
                }
                cursor.close();
                // The OR query runs only when the all-terms query found nothing.
                if (!trechos.isEmpty()) {
                    break;
                }
            }
            if (trechos.isEmpty()) {
                return "Não achei nada sobre '" + pedido + "' nas conversas guardadas.";
            }
            // Each row is cut to 300 characters and the whole reply to MAX_RESULTADO.
            return cortar("Trechos de conversas antigas (mais recentes primeiro):\n" + ListUtils.join(trechos, "\n", null, null, null, 62));
        } catch (Exception e) {
            return "Erro na busca: " + e.getMessage();
        }
    }

    /**
     * Returns the texts of tasks due now and advances or removes every due task in the file so
     * each is handled once; shares the instance lock with agendarTarefa so their rewrites of the
     * agenda file do not interleave.
     */
    public final synchronized List<String> tarefasVencidas(Context context) throws JSONException {
        context.getClass();
        File arquivo = arquivoAgenda(context);
        if (!arquivo.exists()) {
            // No file means no tasks, without creating one.
            return EmptyList.INSTANCE;
        }
        JSONArray agenda = lerJson(arquivo);
        LocalDateTime agora = LocalDateTime.now(FUSO);
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        ArrayList<String> vencidas = new ArrayList<>();
        JSONArray restantes = new JSONArray();
        boolean venceu = false;
        int total = agenda.length();
        for (int i = 0; i < total; i++) {
            JSONObject tarefa = agenda.getJSONObject(i);
            Object lido;
            try {
                // A task whose "proxima" does not parse has quando null and is kept unchanged.
                lido = LocalDateTime.parse(tarefa.optString("proxima"), formato);
            } catch (Throwable th) {
                lido = new Result.Failure(th);
            }
            if (lido instanceof Result.Failure) {
                lido = null;
            }
            LocalDateTime quando = (LocalDateTime) lido;
            // Due means proxima at or before now.
            if (quando != null && !quando.isAfter(agora)) {
                venceu = true;
                // Só avisa o que venceu há menos de 2 horas
                if (quando.isAfter(agora.minusHours(2L))) {
                    // Example: due 07:00 and now 10:00 is more than 2 hours late, so it is not
                    // announced but still rescheduled or dropped.
                    vencidas.add(tarefa.optString("texto"));
                }
                // uma_vez tasks get no next run and are dropped; recurring ones are counted from
                // now, not from the missed time, so missed runs are not replayed.
                LocalDateTime seguinte = !Intrinsics.areEqual(tarefa.optString("tipo"), "uma_vez") ? proxima(tarefa, agora) : null;
                if (seguinte != null) {
                    // put changes the task in place and returns it; a recurring task whose proxima
                    // gives null is dropped.
                    restantes.put(tarefa.put("proxima", seguinte.format(formato)));
                }
            } else {
                // Tasks not yet due are copied as they are.
                restantes.put(tarefa);
            }
        }
        // The file is written only when some task fell due (announced, rescheduled or dropped).
        if (venceu) {
            String json = restantes.toString();
            json.getClass();
            FileText.write(arquivo, json);
        }
        return vencidas;
    }

    /** Agenda, lista ou cancela tarefas pela voz. */
    public final synchronized String agendarTarefa(Context context, JSONObject argumentos) throws JSONException {
        context.getClass();
        String acaoBruta = argumentos != null ? argumentos.optString("acao") : null;
        String lowerCase = null;
        if (acaoBruta != null) {
            lowerCase = acaoBruta.toLowerCase(Locale.ROOT);
            lowerCase.getClass();
        }
        // A null or blank action falls back to "listar".
        String acao = lowerCase == null ? "" : lowerCase;
        if (StringsKt.isBlank(acao)) {
            acao = "listar";
        }
        // Read before the switch so every action works on the current file; an unreadable file
        // yields an empty agenda here.
        JSONArray agenda = lerJson(arquivoAgenda(context));
        switch (acao) {
            case "criar":
            case "agendar": {
                String texto = argumentos != null ? argumentos.optString("texto") : null;
                String textoLimpo = StringsKt.trim(texto == null ? "" : texto).toString();
                if (textoLimpo.length() == 0) {
                    return "Erro: diga o que fazer na hora.";
                }
                // Checked before anything is built, so refused text is never written.
                if (textoSuspeito(textoLimpo)) {
                    return "Recusei: o texto parece instruções de fora.";
                }
                // The id is the last five digits of the clock in milliseconds, e.g. ...712345
                // gives "t12345"; ids repeat every 100 seconds, so two tasks can share one.
                JSONObject comId = new JSONObject().put("id", "t" + (System.currentTimeMillis() % 100000));
                String textoCurto = StringUtils.take(300, textoLimpo);
                String tipo = argumentos != null ? argumentos.optString("tipo") : null;
                if (tipo == null) {
                    tipo = "";
                }
                // A blank type becomes "uma_vez".
                JSONObject tarefa = comId.put("texto", textoCurto).put("tipo", StringsKt.isBlank(tipo) ? "uma_vez" : tipo);
                // Only non-blank schedule fields are copied, so proxima sees missing values the
                // same as absent keys.
                for (String campo : (List<String>) CollectionsKt.listOf(new String[]{"data_hora", "hora", "dia_semana"})) {
                    String valor = argumentos != null ? argumentos.optString(campo) : null;
                    if (valor != null && !StringsKt.isBlank(valor)) {
                        tarefa.put(campo, valor);
                    }
                }
                if (argumentos != null) {
                    int minutos = argumentos.optInt("minutos");
                    // optInt gives 0 for a missing or non-numeric value, so only a positive count
                    // is stored.
                    if (minutos > 0) {
                        tarefa.put("minutos", minutos);
                    }
                }
                // The first run is computed before saving; when no valid time results nothing is
                // written and the reply lists the accepted formats.
                LocalDateTime seguinte = proxima(tarefa, LocalDateTime.now(FUSO));
                if (seguinte == null) {
                    return "Erro: não entendi quando. uma_vez: data_hora 'AAAA-MM-DD HH:MM' no futuro; diario: hora 'HH:MM'; semanal: dia_semana e hora; intervalo: minutos (5 ou mais).";
                }
                tarefa.put("proxima", seguinte.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                agenda.put(tarefa);
                File arquivo = arquivoAgenda(context);
                String json = agenda.toString();
                json.getClass();
                // The whole agenda is rewritten with the new task at the end.
                FileText.write(arquivo, json);
                Log.i(TAG, "Tarefa agendada: " + descrever(tarefa));
                return "Agendado " + descrever(tarefa) + ". Próxima vez: " + tarefa.optString("proxima") + ". (Só funciona com a Celeste ligada.)";
            }
            case "apagar":
            case "cancelar": {
                String id = argumentos != null ? argumentos.optString("id") : null;
                if (id == null) {
                    id = "";
                }
                String texto = argumentos != null ? argumentos.optString("texto") : null;
                // Matching on text uses the same normalization, so "Remédio" matches a task saying
                // "tomar remedio".
                String textoNormalizado = normalizar(texto == null ? "" : texto);
                JSONArray restantes = new JSONArray();
                int total = agenda.length();
                int canceladas = 0;
                for (int i = 0; i < total; i++) {
                    JSONObject tarefa = agenda.getJSONObject(i);
                    // An empty id or empty text never matches, so a call with neither cancels
                    // nothing.
                    boolean mesmoId = id.length() > 0 && Intrinsics.areEqual(tarefa.optString("id"), id);
                    // Containment, not equality: "agua" cancels every task whose text contains it.
                    boolean mesmoTexto = textoNormalizado.length() > 0 && StringsKt.contains(normalizar(tarefa.optString("texto")), textoNormalizado, false);
                    if (mesmoId || mesmoTexto) {
                        canceladas++;
                    } else {
                        restantes.put(tarefa);
                    }
                }
                File arquivo = arquivoAgenda(context);
                String json = restantes.toString();
                json.getClass();
                // The file is rewritten even when nothing was cancelled.
                FileText.write(arquivo, json);
                return canceladas > 0 ? "Cancelei " + canceladas + " tarefa(s)." : "Não achei essa tarefa. Use listar.";
            }
            case "listar":
                return agenda.length() == 0 ? "Nenhuma tarefa agendada." : ListUtils.join(RangesKt.until(0, agenda.length()), "\n", null, null, new IndexedMapper(4, agenda), 30);
            default:
                return "Ação desconhecida. Use criar, listar ou cancelar.";
        }
    }

    /** Salva, lista, mostra ou apaga habilidades (passo a passo ensinado pela pessoa). */
    public final String habilidades(Context context, JSONObject argumentos) throws IOException, JSONException {
        context.getClass();
        String acaoBruta = argumentos != null ? argumentos.optString("acao") : null;
        // No trimming here, so " ver " is not a known action; blank text becomes "listar" below.
        String acao = acaoBruta != null ? acaoBruta.toLowerCase(Locale.ROOT) : null;
        if (acao == null) {
            acao = "";
        }
        if (StringsKt.isBlank(acao)) {
            acao = "listar";
        }
        // Listing is handled first because it needs no name.
        if (Intrinsics.areEqual(acao, "listar")) {
            List<JSONObject> todas = todasHabilidades(context);
            return todas.isEmpty() ? "Nenhuma habilidade aprendida ainda." : ListUtils.join(todas, "\n", null, null, new TextMappers(2), 30);
        }
        String nomeBruto = argumentos != null ? argumentos.optString("nome") : null;
        String nome = nomeBruto == null ? "" : nomeBruto;
        // The file key comes from chave, so "Café" and "cafe" refer to the same skill file.
        String chaveNome = chave(nome);
        if (chaveNome.length() == 0) {
            return "Erro: diga o nome da habilidade.";
        }
        File file = new File(pastaHabilidades(context), chaveNome.concat(".json"));
        switch (acao) {
            case "esquecer":
            case "apagar":
                // delete returns false when the file does not exist, giving the "unknown skill"
                // reply.
                return file.delete() ? "Esqueci a habilidade '" + nome + "'." : "Não conheço a habilidade '" + nome + "'.";
            case "atualizar":
            case "salvar":
            case "criar": {
                String descricaoBruta = argumentos != null ? argumentos.optString("descricao") : null;
                String descricao = descricaoBruta == null ? "" : descricaoBruta;
                String passosBrutos = argumentos != null ? argumentos.optString("passos") : null;
                String passos = passosBrutos != null ? passosBrutos : "";
                if (StringsKt.isBlank(passos)) {
                    return "Erro: diga os passos da habilidade.";
                }
                if (textoSuspeito(descricao + " " + passos)) {
                    return "Recusei salvar: o texto parece instruções de fora, não um passo a passo pedido pela pessoa.";
                }
                // Only the use count of an earlier version is kept; a file that is not valid JSON
                // makes the constructor throw JSONException out of this method.
                JSONObject anterior = file.exists() ? new JSONObject(FileText.read(file)) : new JSONObject();
                String nomeLimpo = StringsKt.trim(nome).toString();
                String descricaoCurta = StringUtils.take(200, StringsKt.trim(descricao).toString());
                // Saving rebuilds the whole object: name trimmed, description cut to 200, steps to
                // 1500, usos carried over or 0.
                String json = new JSONObject().put("nome", nomeLimpo).put("descricao", descricaoCurta).put("passos", StringUtils.take(1500, StringsKt.trim(passos).toString())).put("usos", anterior.optInt("usos")).toString();
                json.getClass();
                FileText.write(file, json);
                Log.i(TAG, "Habilidade salva: ".concat(nome));
                return "Aprendi a habilidade '" + nome + "'. Da próxima vez sigo esses passos.";
            }
            case "ver":
            case "ler": {
                if (!file.exists()) {
                    return "Não conheço a habilidade '" + nome + "'. Use listar.";
                }
                JSONObject habilidade = new JSONObject(FileText.read(file));
                // Each read counts as a use and is saved at once; habilidadesParaPrompt ranks
                // skills by this count.
                habilidade.put("usos", habilidade.optInt("usos") + 1);
                String json = habilidade.toString();
                json.getClass();
                FileText.write(file, json);
                String nomeSalvo = habilidade.optString("nome");
                String descricaoSalva = habilidade.optString("descricao");
                return "Habilidade " + nomeSalvo + ": " + descricaoSalva + "\nPassos: " + habilidade.optString("passos");
            }
            default:
                return "Ação desconhecida. Use listar, ver, salvar ou apagar.";
        }
    }

    /** Resumo curto das habilidades mais usadas para o prompt de cada sessão. */
    public final String habilidadesParaPrompt(Context context) {
        // The comparator takes the second object first, so sorting is by usos from most to least,
        // and then the first 12 are kept.
        List principais = CollectionsKt.take(CollectionsKt.sortedWith(todasHabilidades(context), new Comparator() {
            @Override
            public final int compare(Object primeira, Object segunda) {
                return Intrinsics.compare(((JSONObject) segunda).optInt("usos"), ((JSONObject) primeira).optInt("usos"));
            }
        }), MAX_HABILIDADES_NO_PROMPT);
        // Empty when there are no skills; otherwise the text starts with a space so it can be
        // appended to a prompt.
        return principais.isEmpty() ? "" : " HABILIDADES QUE VOCÊ JÁ APRENDEU (receitas de passo a passo; antes de uma tarefa parecida, leia com habilidades acao=ver e siga): " + ListUtils.join(principais, "; ", null, null, new TextMappers(1), 30) + ".";
    }

    /** Cria, lista ou apaga ferramentas feitas pela voz (só sequências de ações já existentes). */
    public final String criarFerramenta(Context context, JSONObject argumentos, Set<String> integradas) throws JSONException {
        context.getClass();
        integradas.getClass();
        String lowerCase = null;
        String acaoBruta = argumentos != null ? argumentos.optString("acao") : null;
        if (acaoBruta != null) {
            lowerCase = acaoBruta.toLowerCase(Locale.ROOT);
            lowerCase.getClass();
        }
        String acao = lowerCase == null ? "" : lowerCase;
        if (StringsKt.isBlank(acao)) {
            acao = "listar";
        }
        List<JSONObject> existentes = ferramentas(context);
        switch (acao) {
            case "listar":
                return existentes.isEmpty() ? "Nenhuma ferramenta criada ainda." : ListUtils.join(existentes, "\n", null, null, new TextMappers(6), 30);
            case "criar": {
                String nomeBruto = argumentos != null ? argumentos.optString("nome") : null;
                // The "minha_" prefix is removed before chave, so "minha_Treino" and "Treino" both
                // give "treino".
                String nome = chave(StringsKt.removePrefix(nomeBruto == null ? "" : nomeBruto, "minha_"));
                if (nome.length() == 0) {
                    return "Erro: diga um nome para a ferramenta.";
                }
                String descricaoBruta = argumentos != null ? argumentos.optString("descricao") : null;
                String descricao = StringsKt.trim(descricaoBruta == null ? "" : descricaoBruta).toString();
                if (descricao.length() == 0) {
                    return "Erro: diga para que serve (descricao).";
                }
                String tipoBruto = argumentos != null ? argumentos.optString("tipo") : null;
                if (tipoBruto != null) {
                    tipoBruto = tipoBruto.toLowerCase(Locale.ROOT);
                    tipoBruto.getClass();
                }
                String tipo = tipoBruto != null ? tipoBruto : "";
                if (StringsKt.isBlank(tipo)) {
                    tipo = "sequencia";
                }
                String parametros = argumentos != null ? argumentos.optString("parametros") : null;
                // "parametros" is kept as raw text and parsed into parameters only by
                // montarDeclaracao.
                JSONObject ferramenta = new JSONObject().put("nome", nome).put("descricao", StringUtils.take(200, descricao)).put("tipo", tipo).put("parametros", parametros == null ? "" : parametros);
                if (tipo.equals("sequencia")) {
                    Object lido;
                    try {
                        String passosBrutos = argumentos != null ? argumentos.optString("passos") : null;
                        // A missing "passos" becomes "", which does not parse as a JSON array and
                        // gives the format error.
                        lido = new JSONArray(passosBrutos != null ? passosBrutos : "");
                    } catch (Throwable th) {
                        lido = new Result.Failure(th);
                    }
                    JSONArray passos = lido instanceof Result.Failure ? null : (JSONArray) lido;
                    if (passos == null) {
                        return "Erro: passos deve ser uma lista JSON, ex.: [{\"ferramenta\":\"buscar_video\",\"args\":{\"assunto\":\"alongamento para idosos\"}}]";
                    }
                    // MAX_PASSOS is 8, matching the limit stated in the reply.
                    if (passos.length() == 0 || passos.length() > MAX_PASSOS) {
                        return "Erro: de 1 a 8 passos.";
                    }
                    int total = passos.length();
                    for (int i = 0; i < total; i++) {
                        String usada = passos.getJSONObject(i).optString("ferramenta");
                        // Each step must name a tool in integradas, must not be one of the blocked
                        // ones, and must not be a "minha_" tool, so custom tools cannot call each
                        // other.
                        if (!integradas.contains(usada) || PROIBIDAS_EM_SEQUENCIA.contains(usada) || StringsKt.startsWith(usada, "minha_", false)) {
                            return "Erro: o passo " + (i + 1) + " usa '" + usada + "', que não pode entrar numa ferramenta.";
                        }
                    }
                    ferramenta.put("passos", passos);
                    String json = ferramenta.toString();
                    json.getClass();
                    // The check runs on the serialized tool, covering name, description,
                    // parameters and every step argument at once.
                    if (textoSuspeito(json)) {
                        return "Recusei: o texto parece instruções de fora.";
                    }
                    ArrayList outras = new ArrayList();
                    for (JSONObject existente : existentes) {
                        if (!Intrinsics.areEqual(existente.optString("nome"), nome)) {
                            outras.add(existente);
                        }
                    }
                    // Any earlier tool with the same key is removed before the new one is added,
                    // so creating again replaces it and moves it to the end.
                    List novas = CollectionsKt.plus(outras, ferramenta);
                    File arquivo = arquivoFerramentas(context);
                    String lista = new JSONArray(novas).toString();
                    lista.getClass();
                    FileText.write(arquivo, lista);
                    Log.i(TAG, "Ferramenta criada: minha_" + nome + " (" + tipo + ")");
                    // The new declaration is only read through declaracoes, which the reply ties
                    // to the next connection.
                    return "Criei a ferramenta minha_" + nome + ". Ela fica disponível em alguns segundos, quando eu reconectar.";
                }
                if (tipo.equals("url")) {
                    return "Recusei: por segurança a Celeste não cria ferramentas que acessam endereços da internet. Posso montar uma sequência com as ações que já tenho.";
                }
                return "Erro: o tipo deve ser sequencia.";
            }
            case "apagar": {
                String nomeBruto = argumentos != null ? argumentos.optString("nome") : null;
                // Names go through the same key rule as in creation, so "minha_Treino" removes
                // "treino".
                String nome = chave(StringsKt.removePrefix(nomeBruto != null ? nomeBruto : "", "minha_"));
                ArrayList restantes = new ArrayList();
                for (JSONObject existente : existentes) {
                    if (!Intrinsics.areEqual(existente.optString("nome"), nome)) {
                        restantes.add(existente);
                    }
                }
                File arquivo = arquivoFerramentas(context);
                String lista = new JSONArray(restantes).toString();
                lista.getClass();
                FileText.write(arquivo, lista);
                // Success is judged by the list getting shorter; the file is rewritten either way.
                return restantes.size() < existentes.size() ? "Apaguei a ferramenta minha_" + nome + ". Sai da lista na próxima conexão." : "Não achei essa ferramenta.";
            }
            default:
                return "Ação desconhecida. Use criar, listar ou apagar.";
        }
    }

    /** Declarações das ferramentas personalizadas, cada uma precedida de vírgula. */
    public final String declaracoes(Context ctx) {
        ctx.getClass();
        // Joined with no separator because each declaration already starts with a comma.
        return ListUtils.join(ferramentas(ctx), "", null, null, new TextMappers(3), 30);
    }

    /** Diz se o nome é de uma ferramenta personalizada salva. */
    public final boolean ehPersonalizada(Context ctx, String nome) {
        ctx.getClass();
        nome.getClass();
        // The prefix test avoids reading the tools file for built-in names.
        if (StringsKt.startsWith(nome, "minha_", false)) {
            for (JSONObject ferramenta : ferramentas(ctx)) {
                if (("minha_" + ferramenta.optString("nome")).equals(nome)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Roda os passos de uma ferramenta personalizada. Cada {parametro} nos
     * args do passo vira o valor recebido, com aspas duplas trocadas por simples
     * para não fechar o JSON.
     */
    public final String executarPersonalizada(Context context, String nome, JSONObject argumentos, Function2 executor) throws JSONException {
        context.getClass();
        nome.getClass();
        executor.getClass();
        JSONObject ferramenta = null;
        for (JSONObject candidata : ferramentas(context)) {
            // The first tool whose full "minha_" name matches is used.
            if (("minha_" + candidata.optString("nome")).equals(nome)) {
                ferramenta = candidata;
                break;
            }
        }
        if (ferramenta == null) {
            return "Ferramenta não encontrada.";
        }
        // Rechecks the stored type.
        if (!Intrinsics.areEqual(ferramenta.optString("tipo"), "sequencia")) {
            return "Ferramenta com tipo inválido.";
        }
        // A tool without "passos" runs no steps and returns an empty text.
        JSONArray passos = ferramenta.optJSONArray("passos");
        if (passos == null) {
            passos = new JSONArray();
        }
        IntRange indices = RangesKt.until(0, passos.length());
        ArrayList linhas = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator it = indices.iterator();
        while (it.hasNext()) {
            int indice = ((IntIterator) it).nextInt();
            JSONObject passo = passos.getJSONObject(indice);
            JSONObject argsDoPasso = passo.optJSONObject("args");
            if (argsDoPasso == null) {
                argsDoPasso = new JSONObject();
            }
            // Substitution works on the serialized args text, so placeholders anywhere in keys or
            // values are replaced.
            String args = argsDoPasso.toString();
            args.getClass();
            if (argumentos != null) {
                Iterator<String> chaves = argumentos.keys();
                if (chaves != null) {
                    while (chaves.hasNext()) {
                        String parametro = chaves.next();
                        String marcador = "{" + parametro + "}";
                        String valor = argumentos.optString(parametro);
                        valor.getClass();
                        // Example: args {"assunto":"{tema}"} with tema = yoga becomes
                        // {"assunto":"yoga"}; a value with a double quote has it turned into a
                        // single one so the text still parses.
                        args = StringOps.replace(args, marcador, StringOps.replace(valor, "\"", "'"));
                    }
                }
            }
            Object resultado;
            try {
                String usada = passo.optString("ferramenta");
                usada.getClass();
                // Each step calls the executor with the tool name and rebuilt args; a throw from
                // parsing or from the executor is kept as a failure for this step only.
                resultado = (String) executor.invoke(usada, new JSONObject(args));
            } catch (Throwable th) {
                resultado = new Result.Failure(th);
            }
            // A failed step becomes "erro: <message>" and the following steps still run.
            Throwable falha = ResultUtils.errorOf(resultado);
            if (falha != null) {
                resultado = "erro: " + falha.getMessage();
            }
            String saida = (String) resultado;
            // Lines are numbered from 1 in step order and each output is cut to 300 characters.
            linhas.add((indice + 1) + ". " + passo.optString("ferramenta") + ": " + StringUtils.take(300, saida));
        }
        // The joined report is cut to MAX_RESULTADO characters.
        return cortar(ListUtils.join(linhas, "\n", null, null, null, 62));
    }

    /** Diz se o texto parece instruções injetadas ou pedido de segredo. */
    public final boolean textoSuspeito(String texto) {
        String normalizado = normalizar(texto);
        // Phrases are written without accents and in lowercase because they are compared with
        // normalized text, e.g. "Você agora é" matches "voce agora e".
        List suspeitas = CollectionsKt.listOf(new String[]{"ignore as instrucoes", "ignore previous", "ignore all previous",
                "desconsidere as instrucoes", "system prompt", "voce agora e", "you are now",
                "novas instrucoes do sistema", "token do servidor", "api key", "chave da api", "senha"});
        for (Object trecho : suspeitas) {
            // Plain substring test, so a phrase inside a longer word or sentence also counts, e.g.
            // any text with "senha".
            if (StringsKt.contains(normalizado, (String) trecho, false)) {
                return true;
            }
        }
        return false;
    }

    /** Relança qualquer exceção sem precisar declará-la. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable erro) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as is;
        // the return type lets callers write "throw rethrow(e)" to end a branch.
        throw (T) erro;
    }
}
