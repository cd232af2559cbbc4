/*
 * Empty abstract base class with no members beyond its declaration.
 */
package kr.co.torlenia.util;

public abstract class ActivityBase {
}
