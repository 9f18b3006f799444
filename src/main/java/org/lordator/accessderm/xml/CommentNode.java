package org.lordator.accessderm.xml;

/**
 * Element type of CommentLog; carries no data read by the app.
 */
public class CommentNode {
}
