/*
 * Gson fills it from a survey task's content; submitForm is false when absent, and setSubmitForm
 * changes the cached content that taskUpdate sends back.
 */
package com.dalrolia.itc.its.model.objects;

/**
 * Content of a survey task: the page to fill in, and whether the player submitted it.
 */
public class SurveyTaskContent {
    private String surveyUrl;
    private boolean submitForm;

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public boolean isSubmitForm() {
        return submitForm;
    }

    public void setSubmitForm(boolean submitForm) {
        this.submitForm = submitForm;
    }
}
