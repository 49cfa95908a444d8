package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * The settings screen's search icon, built on first use.
 */
public final class SearchIconCache {
  public static ImageVector cachedIcon;

  private SearchIconCache() {
  }
}
