package com.google.cloud.speech.v1p1beta1;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read accessors shared by StreamingRecognitionResult and its Builder. The alternatives accessors
 * all index one list, and the count equals its size. is_final and stability are proto3 scalars
 * without presence. An unset is_final reads false and an unset stability reads 0.0, so an unset
 * field cannot be told apart from an explicit default.
 */
public interface StreamingRecognitionResultOrBuilder extends MessageOrBuilder {

  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  List<SpeechRecognitionAlternative> getAlternativesList();
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  SpeechRecognitionAlternative getAlternatives(int index);
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  int getAlternativesCount();
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  List<? extends SpeechRecognitionAlternativeOrBuilder> getAlternativesOrBuilderList();
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  SpeechRecognitionAlternativeOrBuilder getAlternativesOrBuilder(int index);

  /**
   *
   *
   * <pre>
   * If `false`, this `StreamingRecognitionResult` represents an
   * interim result that may change. If `true`, this is the final time the
   * speech service will return this particular `StreamingRecognitionResult`,
   * the recognizer will not return any further hypotheses for this portion of
   * the transcript and corresponding audio.
   * </pre>
   *
   * <code>bool is_final = 2;</code>
   */
  boolean getIsFinal();

  /**
   *
   *
   * <pre>
   * An estimate of the likelihood that the recognizer will not
   * change its guess about this interim result. Values range from 0.0
   * (completely unstable) to 1.0 (completely stable).
   * This field is only provided for interim results (`is_final=false`).
   * The default of 0.0 is a sentinel value indicating `stability` was not set.
   * </pre>
   *
   * <code>float stability = 3;</code>
   */
  float getStability();
}
