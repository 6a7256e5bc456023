/*
 * Declares an empty public class with no fields or methods.
 */
package com.alterex.eagle.task;

public class PageViewURlParse2List {

}
