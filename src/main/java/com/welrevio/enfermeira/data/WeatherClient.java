package com.welrevio.enfermeira.data;

import android.util.Log;

import org.json.JSONObject;

import unnamed.CelesteLog;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Cliente REST muito simples para previsão do tempo.
 *
 * Usamos a API gratuita open-meteo.com (sem chave):
 *   GET https://api.open-meteo.com/v1/forecast?latitude=..&longitude=..&current=temperature_2m,weather_code,apparent_temperature&daily=temperature_2m_max,temperature_2m_min&timezone=America%2FSao_Paulo&forecast_days=1
 *
 * Objetivo: devolver uma frase curta e amigável em português com a temperatura.
 *
 * Ex.: "Agora está 28 graus, com chuva moderada, com sensação de 31 graus.
 *       Hoje a máxima é 31 e a mínima 23 graus"
 */
public final class WeatherClient {
    public static final WeatherClient INSTANCE = new WeatherClient();

    private WeatherClient() {}

    /**
     * Built once in the static block below and shared by every call to consultar, so these
     * timeouts apply to all forecast requests.
     */
    private static final OkHttpClient CLIENT;

    static {
        OkHttpClient.Builder builder = RedeHttp.INSTANCE.getBase().newBuilder();
        builder.connectTimeout(8L, TimeUnit.SECONDS);
        builder.readTimeout(12L, TimeUnit.SECONDS);
        CLIENT = builder.build();
    }

    /**
     * Consulta a previsão e retorna uma frase pronta.
     * Retorna null em qualquer falha (rede caiu, serviço indisponível, resposta incompleta).
     */
    public final String consultar(double latitude, double longitude) {
        // Coordinates are appended with Double.toString, which always uses a dot. For example,
        // -23.55 stays "-23.55" whatever the device locale.
        String url = "https://api.open-meteo.com/v1/forecast"
                + "?latitude=" + latitude
                + "&longitude=" + longitude
                + "&current=temperature_2m,weather_code,apparent_temperature"
                + "&daily=temperature_2m_max,temperature_2m_min"
                + "&timezone=America%2FSao_Paulo"
                + "&forecast_days=1";

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        // try-with-resources closes the response on every path, including the early returns below.
        try (Response response = CLIENT.newCall(request).execute()) {
            // O corpo é lido antes de conferir o status da resposta
            ResponseBody body = response.body();
            String corpo = body != null ? body.string() : null;
            // A non-success status and an absent body both end in null, as the method contract
            // promises.
            if (!response.isSuccessful() || corpo == null) {
                Log.w("CELESTE", "Clima falhou: HTTP " + response.code());
                return null;
            }
            JSONObject json = new JSONObject(corpo);

            // Bloco "current": condição atual
            JSONObject current = json.optJSONObject("current");
            if (current == null) return null;

            // NaN and -1 mark missing fields. No current temperature aborts with null, no apparent
            // temperature only drops that clause, and code -1 falls to the default wording.
            double temperaturaAgora = current.optDouble("temperature_2m", Double.NaN);
            double sensacao = current.optDouble("apparent_temperature", Double.NaN);
            int codigo = current.optInt("weather_code", -1);

            if (Double.isNaN(temperaturaAgora)) return null;

            // Bloco "daily": máxima/mínima de hoje
            JSONObject daily = json.optJSONObject("daily");
            Double tMax = null;
            Double tMin = null;
            if (daily != null) {
                var arrMax = daily.optJSONArray("temperature_2m_max");
                var arrMin = daily.optJSONArray("temperature_2m_min");
                // optDouble(0) yields NaN when the array is empty or its first item is not a
                // number, hence the NaN checks before use.
                if (arrMax != null) tMax = arrMax.optDouble(0);
                if (arrMin != null) tMin = arrMin.optDouble(0);
            }

            StringBuilder fala = new StringBuilder();
            // The int cast truncates toward zero: 28.9 becomes 28 and -0.7 becomes 0.
            fala.append("Agora está ")
                .append((int) temperaturaAgora)
                .append(" graus, ")
                .append(descreverCondicao(codigo));

            // Acrescenta sensação térmica só se ela for relevante (diferente em pelo menos 2 graus)
            if (!Double.isNaN(sensacao) && Math.abs(sensacao - temperaturaAgora) >= 2) {
                fala.append(", com sensação de ").append((int) sensacao).append(" graus");
            }

            // Max and min appear only together. If either is missing or NaN, the sentence ends
            // after the current conditions.
            if (tMax != null && tMin != null && !Double.isNaN(tMax) && !Double.isNaN(tMin)) {
                fala.append(". Hoje a máxima é ")
                    .append((int) tMax.doubleValue())
                    .append(" e a mínima ")
                    .append((int) tMin.doubleValue())
                    .append(" graus");
            }

            String resultado = fala.toString();
            Log.d("CELESTE", "Clima: " + resultado);
            return resultado;
        } catch (Exception e) {
            CelesteLog.log("Erro ao consultar clima: ", e.getMessage(), "CELESTE");
            return null;
        }
    }

    /**
     * Traduz o weather_code da Open-Meteo em uma expressão curta em PT-BR.
     */
    private String descreverCondicao(int codigo) {
        // Any code not listed here, including -1 for a missing field, gets the default phrase.
        switch (codigo) {
            case 0:                    return "céu limpo";
            case 1: case 2:            return "parcialmente nublado";
            case 3:                    return "nublado";
            case 45: case 48:          return "com neblina";
            case 51: case 53: case 55: return "com garoa";
            case 56: case 57:          return "com garoa gelada";
            case 61:                   return "com chuva fraca";
            case 63:                   return "com chuva moderada";
            case 65:                   return "com chuva forte";
            case 66: case 67:          return "com chuva gelada";
            case 71: case 73: case 75: case 77: return "com neve";
            case 80:                   return "com pancadas de chuva fracas";
            case 81:                   return "com pancadas de chuva";
            case 82:                   return "com pancadas de chuva fortes";
            case 95:                   return "com trovoada";
            case 96: case 99:          return "com trovoada e granizo";
            default:                   return "com condições indefinidas";
        }
    }
}
