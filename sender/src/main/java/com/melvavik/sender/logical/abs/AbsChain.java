/*
 * A chain of handlers: process runs this link's logical, then the next link's, in order. An
 * exception from any link stops the links after it.
 */
package com.melvavik.sender.logical.abs;

import com.common.object.exception.DocException;

public abstract class AbsChain {

    private AbsChain nextChain;

    public void process() throws DocException, Exception {

        logical();
        if (null != nextChain) {
            nextChain.process();
        }

    }

    protected abstract void logical() throws DocException, Exception;

    public void setNextChain(AbsChain chain) {

        this.nextChain = chain;

    }
}
