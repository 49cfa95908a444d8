/*
 * Sets the shader's size-dependent float uniforms by name; a name the shader source does not
 * declare makes the platform call throw.
 */
package unnamed;

import android.graphics.RuntimeShader;

/**
 * Size-dependent uniforms of the liquid-glass shader.
 */
public final class ShaderUniforms {
  private ShaderUniforms() {
  }

  public static void definirTamanho(RuntimeShader shader, float largura, float altura) {
    // Width and height go into one two-component uniform.
    shader.setFloatUniform("tamanho", largura, altura);
  }

  public static void definirDeslocamento(RuntimeShader shader, float escala) {
    shader.setFloatUniform("escala", escala);
  }
}
