package com.torranex.genecluster;

/**
 * Declares no fields or methods and carries no behavior.
 */
class CGeneListAlg$1 {

}
