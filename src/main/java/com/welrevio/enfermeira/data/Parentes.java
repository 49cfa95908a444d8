package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A lista de parentes (cuidadores): nome, token e telefone, guardada cifrada no SecureConfigStore. */
public final class Parentes {

  public static final Parentes INSTANCE = new Parentes();

  private Parentes() {}

  private static final String TAG = "CELESTE_PARENTES";

  // Legado: a lista ficava aqui, sem cifra. É daqui que migramos para o
  // armazenamento criptografado; depois da migração a chave antiga é apagada.
  private static final String PREFS_LEGADO = "celeste_parentes";
  private static final String CHAVE = "lista";

  /** Identidade do cuidador pelo celular: 8 bytes do SHA-256 de "celeste|{número}" em hex, prefixados "cuidador-". */
  public String identidadeDoParente(String telefone) {
    // Worked example: "+55 11 91234-5678" normalizes to "11912345678" (11 digits) and gets "55"
    // back as "5511912345678". The hash of "celeste|5511912345678" then gives "cuidador-" plus 16
    // hex digits.
    String e164 = normalizarTelefone(telefone);
    boolean e164Puro = e164.length() == 10 || e164.length() == 11;
    // Celular BR nu (10/11 dígitos) ganha o "55" antes do hash.
    if (e164Puro) e164 = "55" + e164;
    // Fora do padrão BR: usa o texto cru, sem espaços nas pontas e em maiúsculas.
    if (!Pattern.matches("^55\\d{10,11}$", e164)) {
      int inicio = 0;
      int fim = telefone.length() - 1;
      // isSpaceChar also catches no-break spaces, which String.trim would keep.
      while (inicio <= fim && (Character.isWhitespace(telefone.charAt(inicio))
          || Character.isSpaceChar(telefone.charAt(inicio)))) {
        inicio++;
      }
      while (fim >= inicio && (Character.isWhitespace(telefone.charAt(fim))
          || Character.isSpaceChar(telefone.charAt(fim)))) {
        fim--;
      }
      // Locale.ROOT keeps the upper-casing the same under every device locale, so the same text
      // always gives the same identity.
      e164 = telefone.substring(inicio, fim + 1).toUpperCase(Locale.ROOT);
    }
    MessageDigest sha;
    try {
      sha = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw relancar(e);
    }
    byte[] b = sha.digest(("celeste|" + e164).getBytes(StandardCharsets.UTF_8));
    StringBuilder hex = new StringBuilder();
    // Changing the byte count, the "cuidador-" prefix or the "celeste|" text changes every
    // identity already handed out.
    for (int i = 0; i < b.length && i < 8; i++) {
      hex.append(String.format("%02x", b[i] & 0xff));
    }
    return "cuidador-" + hex;
  }

  /** Normaliza o número: só dígitos, sem o "+" e sem o "55" do Brasil. */
  public String normalizarTelefone(String telefone) {
    StringBuilder sb = new StringBuilder();
    for (char ch : telefone.toCharArray()) {
      if (Character.isDigit(ch)) sb.append(ch);
    }
    String digitos = sb.toString();
    // Strips "55" only when 10 or 11 digits remain. "5511912345678" becomes "11912345678", while
    // the 10-digit "5511912345" is kept as is.
    if ((digitos.length() == 12 || digitos.length() == 13)
        && digitos.startsWith("55")) {
      digitos = digitos.substring(2);
    }
    return digitos;
  }

  /** Tira a lista do arquivo legado, cifra no SecureConfigStore e apaga o legado. Devolve a lista, ou null se não havia legado ou a migração falhou. */
  private String migrarDoArquivoAntigo(Context contexto, SecureConfigStore config) {
    SharedPreferences prefs =
        contexto.getSharedPreferences(PREFS_LEGADO, Context.MODE_PRIVATE);
    String json = prefs.getString(CHAVE, null);
    if (json == null) return null;
    try {
      // Cifra PRIMEIRO, apaga DEPOIS: se a cifragem falhar, o legado continua lá.
      config.saveParentesJson(json);
      prefs.edit().remove(CHAVE).apply();
      Log.i(TAG, "Lista da família migrada para o armazenamento criptografado");
    } catch (Throwable ignored) {
      return null;
    }
    return json;
  }

  public List<Parente> carregar(Context context) {
    SecureConfigStore config = new SecureConfigStore(context);
    String json = config.getParentesJson();
    if (json == null) json = migrarDoArquivoAntigo(context, config);
    if (json == null || json.trim().isEmpty()) return Collections.emptyList();
    List<Parente> saida = new ArrayList<>();
    try {
      JSONArray arr = new JSONArray(json);
      for (int i = 0; i < arr.length(); i++) {
        JSONObject o = arr.getJSONObject(i);
        String telefone = normalizarTelefone(o.optString("telefone"));
        // Com celular válido (10/11 dígitos), o próprio número faz de token.
        String token = (telefone.length() >= 10 && telefone.length() < 12)
            ? telefone : o.optString("token");
        saida.add(new Parente(
            Objects.requireNonNull(o.optString("nome")),
            Objects.requireNonNull(token),
            telefone));
      }
    } catch (Throwable ignored) {
      return Collections.emptyList();
    }
    return saida;
  }

  /** Salva a lista cifrada no SecureConfigStore. */
  public void salvar(Context context, List<Parente> lista) {
    JSONArray arr = new JSONArray();
    try {
      for (Parente p : lista) {
        arr.put(new JSONObject()
            .put("nome", p.getNome())
            .put("token", p.getToken())
            .put("telefone", p.getTelefone()));
      }
    } catch (JSONException e) {
      throw relancar(e);
    }
    SecureConfigStore config = new SecureConfigStore(context);
    config.saveParentesJson(arr.toString());
  }

  /** Tem ao menos um parente com telefone? */
  public boolean temTelefoneDeEmergencia(Context context) {
    // Each call decrypts and parses the whole list again.
    for (Parente p : carregar(context)) {
      if (p.getTemTelefone()) return true;
    }
    return false;
  }

  /** Relança a exceção como está, sem declarar o tipo verificado. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException relancar(Throwable erro) throws T {
    throw (T) erro;
  }
}
