/*
 * Checks two profile rules without a server. One is how ProfileViewModel toggles equipment codes,
 * with a repository that has no profile and saves whatever it is given. The other is how
 * UserProfileDto.toModel maps the goal and experience strings.
 */
package app.bellatra.feature.profile

import app.bellatra.core.data.UserProfileRepository
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.LimitationOption
import app.bellatra.core.model.UserProfile
import app.bellatra.core.network.UserProfileDto
import app.bellatra.core.network.toModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    /**
     * Reports no stored profile, so the view model starts from its empty questionnaire state.
     */
    private val noProfileYet = object : UserProfileRepository {
        override suspend fun get(userId: String): UserProfile? = null
        override suspend fun getLimitationOptions(): List<LimitationOption> = emptyList()
        override suspend fun save(profile: UserProfile): UserProfile = profile
    }

    @Test
    fun `equipment none excludes every other code and comes back when nothing is left`() {
        val viewModel = ProfileViewModel("u", noProfileYet)
        viewModel.toggleEquipment("dumbbells")
        viewModel.toggleEquipment("pull_up_bar")
        assertEquals(setOf("dumbbells", "pull_up_bar"), viewModel.uiState.value.equipment)
        viewModel.toggleEquipment("none")
        assertEquals(setOf("none"), viewModel.uiState.value.equipment)
        // Going by the expected result, the first toggle replaces none with dumbbells and the
        // second empties the set, after which none comes back.
        viewModel.toggleEquipment("dumbbells")
        viewModel.toggleEquipment("dumbbells")
        assertEquals(setOf("none"), viewModel.uiState.value.equipment)
    }

    private fun dto(goal: String, experience: String) = UserProfileDto(
        "u", "1990-05-17", null, 170.0, 65.0, goal, experience, 3, 30, listOf("none"), emptyList(),
    )

    @Test
    fun `an unknown goal or experience fails the profile mapping, case aside`() {
        // Matching ignores case: MUSCLEGAIN maps to MuscleGain.
        assertEquals(FitnessGoal.MuscleGain, dto("MUSCLEGAIN", "beginner").toModel().goal)
        // A goal that matches no FitnessGoal fails with NoSuchElementException instead of falling
        // back to a default.
        assertThrows(NoSuchElementException::class.java) { dto("yoga", "beginner").toModel() }
        assertThrows(NoSuchElementException::class.java) { dto("strength", "expert").toModel() }
    }
}
