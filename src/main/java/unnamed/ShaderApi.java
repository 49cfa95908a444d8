package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

/**
 * The liquid-glass shader (API 33). The uniform names are those of SHADER_LIQUIDO.
 */
public final class ShaderApi {
  private ShaderApi() {
  }

  /**
   * Checks that this device can build a shader effect from SHADER_LIQUIDO; throws otherwise.
   */
  public static void prepararShader() {
    criarEfeitoShader(criarShader());
  }

  public static RuntimeShader criarShader() {
    return new RuntimeShader(VidroLiquidoKt.SHADER_LIQUIDO);
  }

  public static void definirAberracao(RuntimeShader shader, float aberracao) {
    shader.setFloatUniform("aberracao", aberracao);
  }

  public static void definirSaturacao(RuntimeShader shader, float saturacao) {
    shader.setFloatUniform("saturacao", saturacao);
  }

  public static RenderEffect criarEfeitoShader(RuntimeShader shader) {
    return RenderEffect.createRuntimeShaderEffect(shader, "content");
  }
}
