// Stand-in for a node of EmojiCompat's metadata tree: children by code point, and the metadata when a sequence ends here.
package unnamed;

import java.util.HashMap;

public final class EmojiNode {
    public final HashMap<Integer, EmojiNode> children = new HashMap<>();
    public EmojiMetadata metadata;
}
