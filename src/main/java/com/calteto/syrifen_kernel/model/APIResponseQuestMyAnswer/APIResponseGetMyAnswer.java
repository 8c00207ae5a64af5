/*
 * Gson fills pollId and optionId; either stays 0 when the body omits it.
 */
package com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer;

/**
 * The option the signed-in user chose in a poll; 0 when none.
 */
public class APIResponseGetMyAnswer {
    private int pollId;
    private int optionId;

    public int getOptionId() {
        return optionId;
    }
}
