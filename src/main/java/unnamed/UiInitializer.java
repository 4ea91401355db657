package unnamed;

/**
 * Run before a wizard window is built. The look and feel and the texts are set once at program
 * start, so a wizard window finds them ready and there is nothing left to set here.
 */
final class UiInitializer {
}
