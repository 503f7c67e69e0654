package com.talrarex.enhydra.shark.transaction;

/**
 * The engine transaction of the activity a document event happens in, handed to the document
 * class's handlers (DocumentEventHandler); an event outside an activity's transaction has none.
 */
public class WfActivityTransaction {
}
