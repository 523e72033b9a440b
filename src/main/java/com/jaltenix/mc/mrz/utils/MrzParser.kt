package com.jaltenix.mc.mrz.utils

import android.util.Log
import com.jaltenix.mc.ed.data.model.MrzData
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

/**
 * Parser for MRZ (Machine Readable Zone) data from OCR'd text
 *
 * Handles these layouts:
 * - TD1 (3 lines x 30 characters)
 * - TD2 (2 lines x 36 characters)
 * - TD3 (2 lines x 44 characters)
 *
 * plus French ID card and driver license variants, with a fallback on labelled OCR text
 */
class MrzParser {

    companion object {
        private const val TAG = "MrzParser"

        // MRZ line patterns
        private val TD1_PATTERN = Pattern.compile("^[A-Z0-9<]{30}$")
        private val TD2_PATTERN = Pattern.compile("^[A-Z0-9<]{36}$")
        private val TD3_PATTERN = Pattern.compile("^[A-Z0-9<]{44}$")

        // Date format for MRZ (YYMMDD)
        private val DATE_FORMAT = SimpleDateFormat("yyMMdd", Locale.US)

        // Check digit weights
        private val WEIGHTS = intArrayOf(7, 3, 1)
    }

    /**
     * Compute check digit for MRZ field
     * Weights: [7, 3, 1] repeating pattern
     * Character mapping: digits -> their value, letters -> char code - 55 (A-Z -> 10-35), anything else -> 0
     */
    private fun computeCheckDigit(field: String): Int {
        // Weights cycle 7, 3, 1 from the first character. For example, "520727" gives
        // 5*7+2*3+0*1+7*7+2*3+7*1 = 103, so the digit is 3.
        return field.mapIndexed { index, char ->
            val value = when {
                char.isDigit() -> char.digitToInt()
                // 'A' has code 65, so A maps to 10 and Z maps to 35.
                char.isLetter() -> char.code - 55
                else -> 0 // '<' and any other character count as 0
            }
            val weight = WEIGHTS[index % 3]
            value * weight
        }.sum() % 10
    }

    /**
     * Detect the MRZ format from the count and length of the cleaned lines and parse it
     * Falls back to parsing labelled OCR text if no standard format matches
     */
    private fun detectAndParse(text: String, lines: List<String>): MrzData {
        // Spaces are removed and letters uppercased before the length checks, so a line OCR'd with
        // stray spaces still counts at its MRZ length.
        val cleanLines = lines.map { it.replace(" ", "").uppercase() }.filter { it.isNotEmpty() }

        Log.d(TAG, "Detecting MRZ patterns automatically based on line count and length")

        // French driver license detection (1 line x 30 chars)
        if (cleanLines.size == 1 && cleanLines[0].length == 30 && cleanLines[0].startsWith("D")) {
            Log.d(TAG, "Detected single line 30-char format starting with D - parsing as French driver license")
            return parseFrenchDriverLicense(cleanLines[0])
        }

        // TD1 detection (3 lines x 30 chars each)
        if (cleanLines.size == 3 && cleanLines.all { it.length == 30 }) {
            Log.d(TAG, "Detected TD1 format (3 lines of 30 chars) - parsing as TD1")
            return parseTd1(cleanLines)
        }

        // TD2 detection (2 lines x 36 chars) or French ID card TD2 variant (2 lines x 34-36 chars)
         if (cleanLines.size == 2) {
            // Check for French ID card format (IDFRA...) with more flexible length
            if (cleanLines[0].startsWith("IDFRA") && cleanLines.all { it.length in 34..36 }) {
                Log.d(TAG, "Detected French ID card TD2 variant (flexible length: ${cleanLines[0].length}, ${cleanLines[1].length})")
                return parseFrenchIdTd2(cleanLines)
             } else if (cleanLines.all { it.length == 36 }) {
                 Log.d(TAG, "Detected TD2 format (2 lines of 36 chars) - parsing as TD2")
                 return parseTd2(cleanLines)
            } else if (cleanLines.all { it.length == 44 }) {
                Log.d(TAG, "Detected TD3 format (2 lines of 44 chars) - parsing as TD3")
                return parseTd3(cleanLines)
             }
        }


        // Fallback: try to extract info from raw text
        Log.d(TAG, "No standard MRZ format detected, trying OCR text parsing")
        // Passes the lines with spaces kept, so label patterns such as "NOM : X" in parseOcrLines
        // still see their separators.
        return parseOcrLines(lines)
    }

    /**
     * Helper to parse given names from MRZ name field
     * Names are separated by '<<' in MRZ format
     */
    private fun parseGivenNames(nameField: String): String {
        // "SMITH<<JOHN<PAUL<<<" splits into "SMITH", "JOHN<PAUL" and "<", giving "JOHN PAUL".
        // Parts after index 1 are dropped. With no "<<", the result is "".
        val parts = nameField.split("<<")
        return if (parts.size > 1) {
            parts[1].replace("<", " ").trim()
        } else {
            ""
        }
    }

    /**
     * Helper to parse surname from MRZ name field
     */
    private fun parseSurname(nameField: String): String {
        val parts = nameField.split("<<")
        // split always returns at least one element, so this branch is always taken. Without "<<",
        // the whole field becomes the surname. "DE<LA<CRUZ<<ANA" gives "DE LA CRUZ".
        return if (parts.isNotEmpty()) {
            parts[0].replace("<", " ").trim()
        } else {
            ""
        }
    }

    /**
     * Capitalizes each word of an MRZ name: "JEAN PAUL" gives "Jean Paul".
     */
    private fun capitalizeName(name: String): String = name.split(" ").joinToString(" ") { it.capitalize() }

    /**
     * Helper to parse short date format (YYMMDD) to readable format (DD/MM/YYYY)
     */
    private fun parseShortDate(dateStr: String): String {
        // Anything other than exactly six ASCII digits returns "" without throwing.
        return if (dateStr.length == 6 && dateStr.matches(Regex("\\d{6}"))) {
            try {
                // With a two-digit "yy" pattern, SimpleDateFormat places the year within 80 years
                // before and 20 years after the moment the format was created.
                val date = DATE_FORMAT.parse(dateStr)
                if (date != null) {
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    // Output is DD/MM/YYYY with a four-digit year, e.g. "900315" gives
                    // "15/03/1990".
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.time)
                } else {
                    ""
                }
            } catch (e: ParseException) {
                Log.e(TAG, "Error parsing date: $dateStr", e)
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Parse a single 30-character French driver license line
     */
    private fun parseFrenchDriverLicense(line: String): MrzData {
        // Pad line to at least 30 characters
        val paddedLine = line.padEnd(30, '<')
        
        // Fixed offsets on the 30-char line: type 0-1, country 2-4, number 5-13, date 15-20, name
        // 21-28. Indexes 14 and 29 go to checkDigit1 and checkDigit2.
        val documentType = paddedLine.substring(0, 2)
        val countryCode = paddedLine.substring(2, 5)
        val documentNumber = paddedLine.substring(5, 14)
        val checkDigit1 = paddedLine.substring(14, 15)
        val birthDate = paddedLine.substring(15, 21)
        val fullName = paddedLine.substring(21, 29)
        val checkDigit2 = paddedLine.substring(29, 30)
        
        // Format the date
        val formattedBirthDate = parseShortDate(birthDate)
        
        // Extract name components
        val lastName = fullName.replace("<", "").trim()
        
        Log.d(TAG, "Parsed French driver license: documentType=$documentType, " +
                  "countryCode=$countryCode, documentNumber=$documentNumber, " +
                  "expiryDate=$formattedBirthDate, lastname=$lastName")
        
        // Consider this valid if we have at least the document number and last name
        val isValid = documentNumber.isNotEmpty() && lastName.isNotEmpty()
        
        // documentNumber is always nine characters here, so isValid depends only on the name field
        // holding something other than '<'.
        return MrzData(
            documentType = documentType,
            countryCode = countryCode,
            surname = lastName,
            documentNumber = documentNumber,
            expiryDate = formattedBirthDate,
            isValid = isValid
        )
    }

    /**
     * Parse French ID card TD2 variant with flexible line lengths
     * Handles French ID card formats where lines might be 34-36 characters instead of exactly 36
     */
    private fun parseFrenchIdTd2(lines: List<String>): MrzData {
        if (lines.size < 2) return MrzData()

        // Pad lines to the TD2 length for parsing
        val line1 = lines[0].padEnd(36, '<')
        // Padding to 36 keeps every fixed substring below in range for 34- and 35-char lines. The
        // added '<' then reads as filler.
        val line2 = lines[1].padEnd(36, '<')

        Log.d(TAG, "Parsing French TD2 format - Line 1: $line1")
        Log.d(TAG, "Parsing French TD2 format - Line 2: $line2")

        // Line 1: Document type and names
        val documentCode = line1.substring(0, 2)  // ID
        val countryCodeExtracted = line1.substring(2, 5)  // FRA

        // Extract surname from line 1 (after document code and country)
        val namePart = line1.substring(5, 30)
        val nameParts = namePart.split("<<")
        // Inner '<' are dropped, not turned into spaces, so "DE<LA<<MARIE" gives "DELA".
        val surname = nameParts[0].replace("<", "").trim()
        val trailingData = line1.substring(30, 36)

        // Line 2: Document number, dates, and optional data
        val documentNumber = line2.substring(0, 12).replace("<", "")
        val checkDigit1 = line2.substring(12, 13)

        // Extract birth date from line2 position 27-32
        val birthDateRaw = line2.substring(27, 33)
        // After padding, line2 is always 36 long, so the sex test below always takes index 34.
        val formattedBirthDate = parseShortDate(birthDateRaw)

        // Extract sex from line2 position 34 (if available)
        val sex = if (line2.length > 34) line2.substring(34, 35) else ""

        // Given name is the first '<'-separated token of line2 positions 13-26
        val givenNamePart = line2.substring(13, 27)
        // Only the first '<'-separated token is kept, so "MARIE<ANNE<<<<" yields "MARIE" before
        // capitalizeName.
        val givenNames = givenNamePart.split("<").filter { it.isNotEmpty() && it != "<" }
        val givenName = if (givenNames.isNotEmpty()) {
            capitalizeName(givenNames[0].trim())
        } else {
            ""
        }

        Log.d(TAG, "Parsed French TD2: documentType=$documentCode, countryCode=$countryCodeExtracted, " +
              "surname=$surname, givenName=$givenName, documentNumber=$documentNumber, " +
              "birthDate=$formattedBirthDate, sex=$sex")

        // Consider this valid if we have at least the document number and surname
        val isValid = documentNumber.isNotEmpty() && surname.isNotEmpty()

        return MrzData(
            documentType = documentCode,
            countryCode = countryCodeExtracted,
            surname = surname,
            givenName = givenName,
            documentNumber = documentNumber,
            nationality = countryCodeExtracted,  // Default to country code
            birthDate = formattedBirthDate,
            sex = sex,
            isValid = isValid
        )
    }

    /**
     * Parse TD1 format
     * Line 1: Document type (2) | Country code (3) | Document number (9)
     * Line 2: Birth date (6) | Sex (position 7) | Expiry date (6) | Nationality (3) | Optional data (11)
     * Line 3: Names (30)
     */
    private fun parseTd1(lines: List<String>): MrzData {
        if (lines.size < 3) return MrzData()

        // Padding keeps the substrings in range when this is reached from the parseOcrText
        // fallback with a shorter line. Only the first three lines are read.
        val line1 = lines[0].padEnd(30, '<')
        val line2 = lines[1].padEnd(30, '<')
        val line3 = lines[2].padEnd(30, '<')

        // Line 1: Document type and country code
        val documentType = line1.substring(0, 2)
        val countryCode = line1.substring(2, 5)

        // Special case for French ID cards - need custom handling
        if (documentType == "ID" && countryCode == "FRA") {
            Log.d(TAG, "Detected French ID card (TD1 format)")

            // Line 1 handling for French ID TD1:
            // Document number occupies positions 5-13 (9 chars)
            val documentNumber = line1.substring(5, 14).replace("<", "")

            // Line 2 handling for French ID TD1:
            // DOB is at positions 0-5, sex at 7, expiry at 8-13, nationality at 15-17, personal number at 18-28
            val birthDate = parseShortDate(line2.substring(0, 6))
            // Index 6 (between birth date and sex) and index 14 (after the expiry date) are not
            // read.
            val sex = line2.substring(7, 8)
            val expiryDate = parseShortDate(line2.substring(8, 14))
            val nationality = line2.substring(15, 18)
            val personalNumber = line2.substring(18, 29).replace("<", "")

            // Line 3: Names
            val surname = parseSurname(line3)
            // This branch differs from the standard one only in passing given names through
            // capitalizeName. Every field sits at the same offset.
            val givenNames = capitalizeName(parseGivenNames(line3))

            Log.d(TAG, "Parsed French TD1: documentType=$documentType, countryCode=$countryCode, " +
                  "surname=$surname, givenName=$givenNames, documentNumber=$documentNumber, " +
                  "birthDate=$birthDate, sex=$sex")

            return MrzData(
                documentType = documentType,
                countryCode = countryCode,
                surname = surname,
                givenName = givenNames,
                documentNumber = documentNumber,
                nationality = nationality,
                birthDate = birthDate,
                sex = sex,
                expiryDate = expiryDate,
                personalNumber = personalNumber,
                isValid = true
            )
        }
        // Standard TD1 handling (not French ID card specific)
        else {
             // Line 1 handling for standard TD1:
             val documentNumber = line1.substring(5, 14).replace("<", "")       // Positions 5-13 (9 chars)


             // Line 2 handling for standard TD1:
             val birthDate = parseShortDate(line2.substring(0, 6))        // Positions 0-5 (6 chars)
             val sex = line2.substring(7, 8)                              // Position 7 (1 char)
             val expiryDate = parseShortDate(line2.substring(8, 14))      // Positions 8-13 (6 chars)
             val nationality = line2.substring(15, 18)                    // Positions 15-17 (3 chars)
             val personalNumber = line2.substring(18, 29).replace("<", "") // Positions 18-28 (11 chars)

             // Line 3: Names
             val surname = parseSurname(line3)
             val givenNames = parseGivenNames(line3)


             return MrzData(
                 documentType = documentType,
                 countryCode = countryCode,
                 surname = surname,
                 givenName = givenNames,
                 documentNumber = documentNumber,
                 nationality = nationality,
                 birthDate = birthDate,
                 sex = sex,
                 expiryDate = expiryDate,
                 personalNumber = personalNumber,
                 isValid = true
             )
        }
    }

    /**
     * Parse TD2 format
     * Line 1: Document type (2) | Country code (3) | Names (31)
     * Line 2: Document number (9) | Check digit (1) | Nationality (3) | Birth date (6) | Check digit (1) | Sex (1) | Expiry date (6) | Check digit (1) | Optional data (7) | Composite check digit (1)
     */
    private fun parseTd2(lines: List<String>): MrzData {
        if (lines.size < 2) return MrzData()

        val line1 = lines[0].padEnd(36, '<')
        val line2 = lines[1].padEnd(36, '<')

        // Line 1: Document type and country code
        val documentType = line1.substring(0, 2)
        val countryCode = line1.substring(2, 5)
        val surname = parseSurname(line1.substring(5))
        val givenName = parseGivenNames(line1.substring(5))

        // Line 2: Document number, nationality, dates
        val documentNumber = line2.substring(0, 9).replace("<", "")
        // Indexes 9, 19, 27 and 35 are not covered by these offsets.
        val nationality = line2.substring(10, 13)
        val birthDate = parseShortDate(line2.substring(13, 19))
        val sex = line2.substring(20, 21)
        val expiryDate = parseShortDate(line2.substring(21, 27))
        // Optional data is taken from positions 28-34, with filler removed.
        val personalNumber = line2.substring(28, 35).replace("<", "") // Optional data

        Log.d(TAG, "Parsed TD2: documentType=$documentType, countryCode=$countryCode, " +
                "surname=$surname, givenName=$givenName")

        return MrzData(
            documentType = documentType,
            countryCode = countryCode,
            surname = surname,
            givenName = givenName,
            documentNumber = documentNumber,
            nationality = nationality,
            birthDate = birthDate,
            sex = sex,
            expiryDate = expiryDate,
            personalNumber = personalNumber, // May contain optional data
            isValid = true
        )
    }

    /**
     * Parse TD3 format
     * Line 1: Document type (2) | Country code (3) | Names (39)
     * Line 2: Document number (9) | Check digit (1) | Nationality (3) | Birth date (6) | Check digit (1) | Sex (1) | Expiry date (6) | Check digit (1) | Optional data (14) | Final check characters (2)
     */
    private fun parseTd3(lines: List<String>): MrzData {
        if (lines.size < 2) return MrzData()

        val line1 = lines[0].padEnd(44, '<')
        val line2 = lines[1].padEnd(44, '<')

        // Line 1: Document type and country code
        val documentType = line1.substring(0, 2)
        val countryCode = line1.substring(2, 5)
        val surname = parseSurname(line1.substring(5))
        val givenName = parseGivenNames(line1.substring(5))

        // Line 2: Document number, dates, sex
        val documentNumber = line2.substring(0, 9).replace("<", "")
        // Same offsets as TD2 for the first 28 characters. Optional data here runs from 28 to 41,
        // and 42-43 are not read.
        val nationality = line2.substring(10, 13)
        val birthDate = parseShortDate(line2.substring(13, 19))
        val sex = line2.substring(20, 21)
        val expiryDate = parseShortDate(line2.substring(21, 27))
        val personalNumber = line2.substring(28, 42).replace("<", "") // Optional data


        Log.d(TAG, "Parsed TD3: documentType=$documentType, countryCode=$countryCode, " +
                "surname=$surname, givenName=$givenName")


        return MrzData(
            documentType = documentType,
            countryCode = countryCode,
            surname = surname,
            givenName = givenName,
            documentNumber = documentNumber,
            nationality = nationality,
            birthDate = birthDate,
            sex = sex,
            expiryDate = expiryDate,
            personalNumber = personalNumber, // May contain optional data
            isValid = true
        )
    }

    /**
     * Fallback parser for generic MRZ-like structures
     * Attempts to extract basic information from text without strict format validation
     */
    private fun parseGenericMrz(lines: List<String>): MrzData {
        Log.d(TAG, "Attempting generic MRZ parsing")

        // First, try to find French ID card pattern
        val fullText = lines.joinToString("")
        // Lines are joined without a separator, so a match can span a line break. Groups: 1
        // surname, 2 given names with '<' separators, 3 YYMMDD birth date, 4 a single digit that
        // is not read, 5 sex.
        val frenchPattern = Pattern.compile("\\d{13}([A-Z]+)K<([A-Z<]+)<<(\\d{6})(\\d)([MF])")
        val frenchMatcher = frenchPattern.matcher(fullText)

        if (frenchMatcher.find()) {
            Log.d(TAG, "Found French ID card MRZ pattern")
            val surname = frenchMatcher.group(1) ?: ""
            val firstNames = frenchMatcher.group(2) ?: ""
            val birthDate = parseShortDate(frenchMatcher.group(3) ?: "")
            val sex = frenchMatcher.group(5) ?: ""

            // Clean first names
            val cleanFirstNames = firstNames.replace("<", " ").split(" ").filter { it.isNotEmpty() }.joinToString(" ")

            // cleanFirstNames collapses each run of '<' into one space, so "JEAN<<PAUL" gives
            // "JEAN PAUL".
            Log.d(TAG, "Parsed French ID: surname=$surname, givenName=$cleanFirstNames, birthDate=$birthDate, sex=$sex")

            // Group 1 needs at least one letter, so isValid is always true once the pattern
            // matches.
            val isValid = surname.isNotEmpty() || cleanFirstNames.isNotEmpty()

            return MrzData(
                surname = surname,
                givenName = cleanFirstNames,
                documentNumber = "",
                nationality = "",
                birthDate = birthDate,
                sex = sex,
                expiryDate = "",
                isValid = isValid
            )
        }

        // Look for common patterns that might indicate name fields
        val nameLine = lines.maxByOrNull { it.length } ?: ""
        // The longest line is taken as the name line. It yields names only if it contains "<<".
        val nameParts = nameLine.split("<<")
        val surname = if (nameParts.size >= 2) nameParts[0].replace("<", " ").trim() else ""
        val givenName = if (nameParts.size >= 2) nameParts[1].replace("<", " ").trim() else ""

        // Look for numerical patterns that might be dates
        val datePattern = Pattern.compile("(\\d{6})")
        val dateMatches = datePattern.matcher(fullText)
        val dateCandidates = mutableListOf<String>()

        // find() takes non-overlapping six-digit runs left to right, so "1234567890123" gives
        // "123456" and "789012". The first two runs become birth and expiry date.
        while (dateMatches.find()) {
            dateCandidates.add(dateMatches.group())
        }

        val firstDate = if (dateCandidates.isNotEmpty()) parseShortDate(dateCandidates[0]) else ""
        val secondDate = if (dateCandidates.size > 1) parseShortDate(dateCandidates[1]) else ""

        // Look for potential document numbers (alphanumeric patterns)
        val docNumberPattern = Pattern.compile("([A-Z0-9]{6,})")
        val docNumberMatcher = docNumberPattern.matcher(fullText)
        // Only the first run of six or more uppercase letters or digits is kept. A digit-only run
        // such as a date also matches.
        val docNumber = if (docNumberMatcher.find()) docNumberMatcher.group() else ""

        // Consider valid if we found at least surname, given name or document number
        val isValid = surname.isNotEmpty() || givenName.isNotEmpty() || docNumber.isNotEmpty()

        return MrzData(
            surname = surname,
            givenName = givenName,
            documentNumber = docNumber,
            nationality = "",
            birthDate = firstDate,
            sex = "",
            expiryDate = secondDate,
            isValid = isValid
        )
    }

    /**
     * Try to parse MRZ data from raw OCR text lines
     * Used when standard MRZ detection fails
     */
    private fun parseOcrLines(lines: List<String>): MrzData {
        Log.d(TAG, "Trying OCR text parsing")

        // Join all text and look for French ID card patterns
        val allText = lines.joinToString(" ").uppercase()
        Log.d(TAG, "All text for parsing: $allText")

        var extractedSurname = ""
        var extractedGivenNames = ""
        var extractedBirthDate = ""
        var extractedSex = ""

        // Parse line by line, looking for specific patterns
        for (line in lines) {
            val upperLine = line.uppercase()
            val cleanLine = line.replace(":", "").replace(" ", "").uppercase()
            Log.d(TAG, "Processing line: $upperLine -> $cleanLine")

            // Extract surname from NOM pattern
            val surnamePatterns = listOf(
                Pattern.compile("NOM\\s*:?\\s*([A-Z]+)"),
                Pattern.compile("NOM([A-Z]+)"),
                Pattern.compile("NOM\\s+([A-Z]+)")
            )

            // Patterns run on the uppercased line with spaces kept. Each label search stops at its
            // first matching pattern, but a later matching line overwrites the value, so the last
            // labelled line wins.
            for (pattern in surnamePatterns) {
                val matcher = pattern.matcher(upperLine)
                if (matcher.find()) {
                    extractedSurname = matcher.group(1)?.trim() ?: ""
                    Log.d(TAG, "Found surname from NOM: $extractedSurname")
                    break
                }
            }

            // Extract given names from PRÉNOM(S) pattern
            val givenNamePatterns = listOf(
                Pattern.compile("PRÉNOM\\s*\\(S\\)\\s*:?\\s*([A-Z\\s]+)"),
                Pattern.compile("PRENOM\\s*\\(S\\)\\s*:?\\s*([A-Z\\s]+)"),
                Pattern.compile("PRÉNOM\\s*:?\\s*([A-Z\\s]+)"),
                Pattern.compile("PRENOM\\s*:?\\s*([A-Z\\s]+)"),
                Pattern.compile("PRÉNOM\\(S\\)([A-Z\\s]+)"),
                Pattern.compile("PRENOM\\(S\\)([A-Z\\s]+)")
            )

            for (pattern in givenNamePatterns) {
                val matcher = pattern.matcher(upperLine)
                if (matcher.find()) {
                    // [A-Z\s]+ also takes the following words on the line, so "PRENOM(S): JEAN
                    // PAUL" gives "JEAN PAUL".
                    extractedGivenNames = matcher.group(1)?.trim() ?: ""
                    Log.d(TAG, "Found given name from PRÉNOM(S): $extractedGivenNames")
                    break
                }
            }

            // Extract sex from SEXE pattern
            val sexPatterns = listOf(
                Pattern.compile("SEXE\\s*:?\\s*([MF])"),
                Pattern.compile("SEXE([MF])")
            )

            for (pattern in sexPatterns) {
                val matcher = pattern.matcher(upperLine)
                if (matcher.find()) {
                    extractedSex = matcher.group(1) ?: ""
                    Log.d(TAG, "Found sex from SEXE: $extractedSex")
                    break
                }
            }

            // Extract birth date from NÉ(E) LE pattern
            val birthDatePatterns = listOf(
                Pattern.compile("NÉ\\s*\\(E\\)\\s*LE\\s*(\\d{2})\\s*[./]\\s*(\\d{2})\\s*[./]\\s*(\\d{4})"),
                Pattern.compile("NE\\s*\\(E\\)\\s*LE\\s*(\\d{2})\\s*[./]\\s*(\\d{2})\\s*[./]\\s*(\\d{4})"),
                Pattern.compile("NÉ.*LE\\s*(\\d{2})\\s*[./]\\s*(\\d{2})\\s*[./]\\s*(\\d{4})"),
                Pattern.compile("NE.*LE\\s*(\\d{2})\\s*[./]\\s*(\\d{2})\\s*[./]\\s*(\\d{4})"),
                Pattern.compile("NÉ.*LE(\\d{2})(\\d{2})(\\d{4})"),
                Pattern.compile("NE.*LE(\\d{2})(\\d{2})(\\d{4})")
            )

            for (pattern in birthDatePatterns) {
                val matcher = pattern.matcher(upperLine)
                if (matcher.find()) {
                    val day = matcher.group(1) ?: ""
                    val month = matcher.group(2) ?: ""
                    val year = matcher.group(3) ?: ""
                    // Stored as DD/MM/YYYY straight from the label, without parseShortDate, so no
                    // century adjustment applies.
                    extractedBirthDate = "$day/$month/$year"
                    Log.d(TAG, "Found birth date from NÉ(E)LE: $extractedBirthDate")
                    break
                }
            }
        }

        // Fallback: try to find names from raw text if no surname was found
        if (extractedSurname.isEmpty()) {
            // Look for uppercase words of at least 4 letters that could be names
            val nameMatcher = Pattern.compile("([A-Z]{4,})").matcher(allText)
            // Words come from the whole joined text. At least two words are needed: the first
            // becomes the surname, and the rest become given names.
            val nameWords = mutableListOf<String>()
            while (nameMatcher.find()) {
                val word = nameMatcher.group(1)
                if (word != null && word.length > 3 && !word.matches(Regex(".*\\d.*"))) {
                    nameWords.add(word)
                }
            }

            if (nameWords.size >= 2) {
                // Assume first large word is surname, subsequent are given names
                extractedSurname = nameWords[0]
                extractedGivenNames = nameWords.drop(1).joinToString(" ")
                Log.d(TAG, "Extracted from raw text - surname: $extractedSurname, givenName: $extractedGivenNames")
            }
        }

        Log.d(TAG, "OCR parsing result: surname=$extractedSurname, givenName=$extractedGivenNames, " +
                "birthDate=$extractedBirthDate, sex=$extractedSex")

        // Consider this valid if we found at least surname or given names
        val isValid = extractedSurname.isNotEmpty() || extractedGivenNames.isNotEmpty()

        // documentNumber and expirationDate keep their MrzData defaults.
        return MrzData(
            surname = extractedSurname,
            givenName = extractedGivenNames,
            birthDate = extractedBirthDate,
            sex = extractedSex,
            isValid = isValid
        )
    }

    /**
     * Main entry point for parsing OCR text into structured MRZ data
     * Automatically detects MRZ format and falls back to OCR text parsing if needed
     */
    fun parseOcrText(ocrText: String): MrzData {
        Log.d(TAG, "Parsing MRZ from OCR text: $ocrText")

        // This cleaning matches the one in detectAndParse, so both steps see the same lines.
        val lines = ocrText.split("\n")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { it.replace(" ", "").uppercase() }
            .filter { it.isNotEmpty() }

        Log.d(TAG, "Original lines: ${ocrText.split("\n").map { it.trim() }.filter { it.isNotEmpty() }}")
        Log.d(TAG, "Processed lines: $lines")

        // Try automatic detection and parsing first
        val mrzData = detectAndParse(lines.joinToString(""), ocrText.split("\n").map { it.trim() }.filter { it.isNotEmpty() })

        // If parsing was successful, return the data
        if (mrzData.isValid) {
            // The TD1, TD2 and TD3 parsers always set isValid to true, so once detectAndParse
            // picks one of them its result returns here.
            return mrzData
        }

        // Check for French driver license format (1 line, 30 chars, starting with D, B, or C)
        if (lines.size == 1 && lines[0].length == 30 &&
            lines[0].first() in listOf('D', 'B', 'C')) {
            Log.d(TAG, "Detected French driver license format (1 line, 30 chars)")
            return parseFrenchDriverLicense(lines[0])
        }

        // Fallback: try to identify format based on patterns
        if (lines.size >= 3 && lines.any { TD1_PATTERN.matcher(it).matches() }) {
            Log.d(TAG, "Detected TD1 format")
            return parseTd1(lines)
        }

        if (lines.size >= 2 && lines.any { TD2_PATTERN.matcher(it).matches() }) {
            Log.d(TAG, "Detected TD2 format")

            // Check if it's French ID card TD2
            if (lines.size == 2 && lines[0].startsWith("IDFRA")) {
                Log.d(TAG, "Detected French ID card TD2 variant in fallback")
                return parseFrenchIdTd2(lines)
            } else {
            return parseTd2(lines)
            }
        }

        // Additional fallback for French ID cards with flexible TD2 parsing
        if (lines.size == 2 && lines[0].startsWith("IDFRA") &&
            lines.all { it.length in 34..36 }) {
            Log.d(TAG, "Detected French ID card TD2 variant with flexible length in fallback")
            return parseFrenchIdTd2(lines)
        }

        // TD3 comes after the TD2 checks, so a mix of 36- and 44-char lines is parsed as TD2.
        if (lines.size >= 2 && lines.any { TD3_PATTERN.matcher(it).matches() }) {
            Log.d(TAG, "Detected TD3 format")
            return parseTd3(lines)
        }

        // Final fallback: try generic MRZ parsing
        Log.d(TAG, "No valid MRZ format detected, trying generic parsing")
        // Receives the cleaned lines, with spaces removed.
        return parseGenericMrz(lines)
    }

    /**
     * Utility method to check if parsed data is valid MRZ
     * Checks for presence of essential fields like names and document number
     */
    fun isValid(mrzData: MrzData): Boolean {
        // This is stricter than the isValid flags the parsers set, because a given name is also
        // required.
        return mrzData.documentNumber.isNotEmpty() && mrzData.surname.isNotEmpty() && mrzData.givenName.isNotEmpty()
    }
}
