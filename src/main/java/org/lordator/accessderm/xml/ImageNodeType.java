package org.lordator.accessderm.xml;

/**
 * Element type of ImageListType; carries no data read by the app.
 */
public class ImageNodeType {
}
